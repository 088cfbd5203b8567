/*
 * Wraps the bitmap a page was drawn into, so tiles hold a texture object rather than a bare
 * bitmap.
 */
package flipboard.gui.flipping;

import android.graphics.Bitmap;

/**
 * Stand-in for the GL renderer's page texture: a bitmap of the page.
 */
public class TileTexture {
    public final Bitmap bitmap;

    public TileTexture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
