/*
 * Builds a new 32×32 RGBA image on each get call: every pixel is white, and alpha draws an
 * antialiased rounded square, either filled or as an outline.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;
import java.util.function.Supplier;

public final class RoundedRectSupplier implements Supplier {
    public final int size = 32;
    public final float radius;
    public final float softness;

    public RoundedRectSupplier(float radius, float softness) {
        this.radius = radius;
        this.softness = softness;
    }

    @Override
    public final Object get() {
        Pixmap image = new Pixmap(size, size, Pixmap.Format.RGBA8888);
        float center = (size - 1) * 0.5f;
        // With radius 4, center is 15.5 and halfWidth is 11.5, the half-length of the square's
        // straight edges.
        float halfWidth = center - radius;
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                // Signed distance to the rounded square's edge; a positive softness keeps only an outline band.
                float dx = Math.max(0.0f, Math.abs(col - center) - halfWidth);
                float dy = Math.max(0.0f, Math.abs(row - center) - halfWidth);
                float distance = (float)Math.sqrt(dx * dx + dy * dy) - radius;
                // The half-pixel offset gives a one-pixel antialiased edge: a pixel at distance 0
                // gets coverage 0.5, and one a pixel inside gets 1.
                float coverage = MathUtils.clamp(0.5f - distance, 0.0f, 1.0f);
                float alpha;
                if (softness <= 0.0f) {
                    alpha = coverage;
                } else {
                    // With softness 2, an interior pixel at distance -4 has cutoff 1 and alpha 0,
                    // while an edge pixel keeps 0.5. This leaves a band about softness pixels
                    // wide.
                    float cutoff = MathUtils.clamp(0.5f - (distance + softness), 0.0f, 1.0f);
                    alpha = Math.max(0.0f, coverage - cutoff);
                }
                image.setColor(1.0f, 1.0f, 1.0f, alpha);
                image.drawPixel(col, row);
            }
        }
        return image;
    }
}
