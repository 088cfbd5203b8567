/*
 * Wraps a Bitmap for reading; only flipboard.io can make one, because the constructor is
 * package-private.
 */
package flipboard.io;

import android.graphics.Bitmap;

/**
 * A decoded image.
 */
public class BitmapHolder {
    final Bitmap bitmap;

    BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public Bitmap getScaledBitmap(int width, int height, boolean filter) {
        // The filter flag asks for bilinear filtering while scaling, and the held bitmap stays
        // unchanged.
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
