/*
 * Pairs a static helper that uploads a decoded image as a mipmapped texture with an abstract
 * strategy for the atomic updates a Synchronizer and its Waiter queue need. FieldUpdaterAccess
 * implements the strategy with atomic field updaters and SynchronizedAccess with the
 * Synchronizer's monitor, and Waiter's constructor reaches the chosen one through
 * Synchronizer.queueAccess. Session and error hooks (OkHttp's WebSocketListener callbacks, which
 * the lobby clients implement) are declared here as well, but both shown implementations reject
 * them with AbstractMethodError, as this class does for the strategy methods a client leaves out.
 */
package app.support;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import okhttp3.WebSocket;
import okio.ByteString;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public abstract class ThreadQueueAccess extends WebSocketListener
{
    /**
     * The full image always goes to level 0 first. Android, WebGL and iOS, and other contexts with
     * a framebuffer-object extension, the Lwjgl3GLES20 class or a non-null gl30, then let the GPU
     * build the smaller levels with glGenerateMipmap; only the remaining contexts build them on
     * the CPU.
     */
    public static void uploadMipmaps(final Pixmap pixmap, final int width, final int height) {
        final ApplicationType appType = Gdx.app.getType();
        if (appType != ApplicationType.Android && Gdx.app.getType() != ApplicationType.WebGL && Gdx.app.getType() != ApplicationType.iOS) {
            if (Gdx.graphics.supportsExtension("GL_ARB_framebuffer_object") || Gdx.graphics.supportsExtension("GL_EXT_framebuffer_object") || Gdx.gl20.getClass().getName().equals("com.badlogic.gdx.backends.lwjgl3.Lwjgl3GLES20") || Gdx.gl30 != null) {
                Gdx.gl.glTexImage2D(GL20.GL_TEXTURE_2D, 0, pixmap.getGLInternalFormat(), pixmap.getWidth(),
                        pixmap.getHeight(), 0, pixmap.getGLFormat(), pixmap.getGLType(), pixmap.getPixels());
                Gdx.gl20.glGenerateMipmap(GL20.GL_TEXTURE_2D);
            }
            else {
                // Without framebuffer objects each mipmap level is scaled down on the CPU and uploaded separately.
                Gdx.gl.glTexImage2D(GL20.GL_TEXTURE_2D, 0, pixmap.getGLInternalFormat(), pixmap.getWidth(),
                        pixmap.getHeight(), 0, pixmap.getGLFormat(), pixmap.getGLType(), pixmap.getPixels());
                // The square check uses the width and height arguments, not the image's own size,
                // and applies only when there is no GL 2.0 interface.
                if (Gdx.gl20 == null && width != height) {
                    throw new GdxRuntimeException("texture width and height must be square when using mipmapping.");
                }
                int mipWidth = pixmap.getWidth() / 2;
                int mipHeight = pixmap.getHeight() / 2;
                int mipMapLevel = 0;
                Pixmap prev;
                // Each level halves the previous one with integer division and stops as soon as
                // either side reaches 0: an 8x2 image yields only a 4x1 level 1, because the next
                // step would be 2x0.
                for (prev = pixmap; mipWidth > 0 && mipHeight > 0; mipWidth = prev.getWidth() / 2, mipHeight = prev.getHeight() / 2, ++mipMapLevel) {
                    final Pixmap newMip = new Pixmap(mipWidth, mipHeight, prev.getFormat());
                    newMip.setFilter(Pixmap.Filter.NearestNeighbour);
                    newMip.drawPixmap(prev, 0, 0, prev.getWidth(), prev.getHeight(), 0, 0, mipWidth, mipHeight);
                    // On the first pass prev is still the caller's image, so that image is never
                    // disposed here; later intermediates are freed once their half-size copy has
                    // been drawn.
                    if (mipMapLevel != 0) {
                        prev.dispose();
                    }
                    prev = newMip;
                    Gdx.gl.glTexImage2D(GL20.GL_TEXTURE_2D, mipMapLevel + 1, newMip.getGLInternalFormat(),
                            newMip.getWidth(), newMip.getHeight(), 0, newMip.getGLFormat(), newMip.getGLType(),
                            newMip.getPixels());
                }
                if (prev != pixmap) {
                    prev.dispose();
                }
            }
        }
        else {
            Gdx.gl.glTexImage2D(GL20.GL_TEXTURE_2D, 0, pixmap.getGLInternalFormat(), pixmap.getWidth(),
                    pixmap.getHeight(), 0, pixmap.getGLFormat(), pixmap.getGLType(), pixmap.getPixels());
            Gdx.gl20.glGenerateMipmap(GL20.GL_TEXTURE_2D);
        }
    }
    
    /**
     * Both implementations replace the Synchronizer's marker with Marker.EMPTY only if it still
     * holds the expected reference, and return whether the swap happened.
     */
    public boolean casMarker(final Synchronizer synchronizer, final Marker expect) {
        throw new AbstractMethodError();
    }
    
    public boolean casValue(final Synchronizer synchronizer, final Object expect, final Object update) {
        throw new AbstractMethodError();
    }
    
    public boolean casWaiter(final Synchronizer synchronizer, final Waiter expect, final Waiter update) {
        throw new AbstractMethodError();
    }
    
    public void setNext(final Waiter waiter, final Waiter value) { throw new AbstractMethodError(); }
    
    public void setThread(final Waiter waiter, final Thread value) { throw new AbstractMethodError(); }

    public void onMessage(final WebSocket session, final ByteString bytes) { }

    public List collectMatches(String prefix, List entities)
            throws SSLPeerUnverifiedException { throw new AbstractMethodError(); }

    public abstract void onMessage(WebSocket session, String message);

    public abstract void onOpen(WebSocket session, Response response);

    public abstract void onFailure(WebSocket session, Throwable t, Response response);

    public abstract void onClosing(WebSocket session, int code, String reason);
}
