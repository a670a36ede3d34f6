/*
 * Loads a square avatar through CirclePixmapSupplier in each of modes 0, 1 and 2, and checks the
 * result is round: the corner is fully transparent and the centre fully opaque.
 */
package com.valvavo.game;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxNativesLoader;
import org.junit.Test;

public class CirclePixmapSupplierTest {
    @Test
    public void aSquareAvatarComesBackRoundInEveryMode() {
        // Pixmap needs libGDX's native code, which this loads outside a running application.
        GdxNativesLoader.load();
        FileHandle avatar = new FileHandle("src/main/resources/models/avatar_lyra.png");
        for (int mode = 0; mode < 3; mode++) {
            Pixmap round = (Pixmap) new CirclePixmapSupplier(avatar, mode).get();
            // RGBA8888 pixels: the low byte is alpha.
            assertEquals("corner, mode " + mode, 0, round.getPixel(0, 0) & 0xff);
            assertEquals("centre, mode " + mode, 0xff, round.getPixel(32, 32) & 0xff);
            // Each pixmap holds native memory, so it is freed on every pass.
            round.dispose();
        }
    }
}
