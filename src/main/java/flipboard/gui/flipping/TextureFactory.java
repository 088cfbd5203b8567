/*
 * Makes page textures by drawing a view into a new ARGB_8888 bitmap. The size of the last view
 * drawn is kept, so blank textures match it.
 */
package flipboard.gui.flipping;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Stand-in for the GL renderer's texture factory: a page's texture is its view drawn into a bitmap.
 */
public class TextureFactory {
    public static TextureFactory instance = new TextureFactory();
    /**
     * The size starts at 1x1, so obtainTexture called before any page is drawn still asks for a
     * bitmap of nonzero size.
     */
    private int width = 1;
    private int height = 1;

    public boolean canCreateTextures() {
        return true;
    }

    /**
     * Null while the view has no size yet.
     */
    public TileTexture createTexture(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // Kept for later obtainTexture calls; for example, an 800x600 page makes later blank
        // textures 800x600.
        width = view.getWidth();
        height = view.getHeight();
        TileTexture texture = obtainTexture();
        view.draw(new Canvas(texture.bitmap));
        return texture;
    }

    /**
     * A blank texture the size of the last page textured (pages share one size).
     */
    public TileTexture obtainTexture() {
        return new TileTexture(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }
}
