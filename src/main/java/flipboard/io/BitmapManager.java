/*
 * Decodes an ImageRequest's bytes into a BitmapHolder, releasing the request whether or not
 * decoding works.
 */
package flipboard.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Turns loaded images into bitmaps.
 */
public class BitmapManager {
    public static final BitmapManager instance = new BitmapManager();

    /**
     * Decodes a loaded request's bytes and releases the request; null when they are no image.
     */
    public BitmapHolder decode(ImageRequest request) {
        try {
            byte[] data = request.getData();
            // No bytes (the request is not loaded) and bytes that BitmapFactory cannot decode both
            // end in null.
            Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap == null ? null : new BitmapHolder(bitmap);
        } finally {
            // This runs in finally, so the cache reference is dropped even when decoding throws.
            request.release();
        }
    }
}
