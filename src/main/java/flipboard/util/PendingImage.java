/*
 * Lets a thread block until a single image URL has finished loading. The pending count starts at
 * one for a URL and zero for null. waitForImage registers this object as an observer on the cache
 * request, starts the load, and waits on its own monitor, while the load-state callback decrements
 * the count and wakes it.
 */
package flipboard.util;

import flipboard.io.BitmapHolder;
import flipboard.io.BitmapManager;
import flipboard.io.ImageCache;
import flipboard.io.ImageLoadObserver;
import flipboard.io.ImageRequest;
import flipboard.io.LoadState;
import flipboard.io.NetworkManager;

/**
 * An image that is waited for until it has finished loading.
 */
public final class PendingImage extends ImageLoadObserver {
    /**
     * The image URL.
     */
    final String imageUrl;
    int pendingCount;

    @Override
    public final void onChanged(Object observable, Object state, Object arg) {
        onLoadStateChanged((ImageRequest) observable, (LoadState) state);
    }

    public PendingImage(String imageUrl) {
        if (imageUrl != null) {
            this.imageUrl = imageUrl;
            pendingCount++;
        } else {
            this.imageUrl = null;
        }
    }

    /**
     * Decodes only an already loaded image; otherwise it releases the request and returns null.
     */
    public final BitmapHolder loadBitmap() {
        if (imageUrl != null) {
            ImageRequest request = ImageCache.instance.get(imageUrl);
            if (request.isLoaded()) {
                return BitmapManager.instance.decode(request);
            } else {
                request.release();
            }
        }
        return null;
    }

    /**
     * Any state ordered after Loading counts as finished. The wait() in waitForImage releases the
     * monitor, so this synchronized method can run and wake it.
     */
    private synchronized void onLoadStateChanged(ImageRequest request, LoadState state) {
        // Only states past Loading mean the image is done
        if (state.ordinal() <= LoadState.Loading.ordinal()) {
            return;
        }
        pendingCount--;
        notify();
    }

    public final synchronized boolean waitForImage(long timeout) {
        if (pendingCount == 0) {
            // Already all ready
            return true;
        }
        setPriority(50);
        ImageRequest loader = null;
        if (imageUrl != null) {
            // Observed before the fetch starts, so an early finish is not missed.
            loader = ImageCache.instance.get(imageUrl);
            loader.addObserver(this);
            ImageCache.instance.load(imageUrl).release();
        }
        try {
            long endTime = System.currentTimeMillis() + timeout;
            // Waits in one-second slices and stops early when the network is reported down. A
            // timeout or disconnect yields false unless the request has loaded in the meantime.
            while (pendingCount > 0 && System.currentTimeMillis() < endTime && NetworkManager.instance.isConnected()) {
                wait(1000);
            }
            return loader == null || loader.isLoaded();
        } catch (InterruptedException ex) {
            NotificationHelper.log.error(ex);
            return false;
        } finally {
            if (loader != null) {
                loader.removeObserver(this);
                loader.release();
            }
        }
    }
}
