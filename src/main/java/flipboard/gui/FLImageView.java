/*
 * setImage records the wanted URL, asks ImageCache for a request, and attaches a one-shot
 * observer. The observer decodes the bitmap and posts it to the UI thread. The bitmap is applied
 * only if the URL is still the latest one asked for, so a reused view never shows a stale image.
 * Measuring depends only on the size given to setImageSize, never on the loaded bitmap.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import flipboard.io.BitmapHolder;
import flipboard.io.BitmapManager;
import flipboard.io.ImageCache;
import flipboard.io.ImageRequest;
import flipboard.io.LoadState;
import flipboard.model.FeedItem;
import flipboard.model.ImageInfo;
import flipboard.service.FlipboardManager;
import flipboard.util.ChangeObserver;

/**
 * Image view that loads its image by URL through the ImageCache. Once told the image's size
 * (setImageSize) it measures to the image's aspect ratio before the image has arrived.
 */
public class FLImageView extends ImageView {
    /**
     * If either field is zero or negative, the size counts as unknown and onMeasure falls back to
     * ImageView's own measuring.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * The latest URL asked for, or null after setDrawable or setImage(null). A finished load is
     * shown only if its URL still matches this one.
     */
    private String url;

    public FLImageView(Context context) {
        super(context);
    }

    public FLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A fresh, empty copy of old: same id, scaling, image size and visibility, no image.
     */
    public FLImageView(Context context, FLImageView old) {
        super(context);
        setId(old.getId());
        setScaleType(old.getScaleType());
        setVisibility(old.getVisibility());
        imageWidth = old.imageWidth;
        imageHeight = old.imageHeight;
    }

    public void setScaling(ImageScale scale) {
        setScaleType(scale == ImageScale.FIT ? ScaleType.FIT_CENTER : ScaleType.CENTER_CROP);
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        requestLayout();
    }

    public void setDrawable(int resId) {
        // Cleared first so that a load still in flight finds a different URL and is not drawn over
        // this resource.
        url = null;
        setImageResource(resId);
    }

    /**
     * Loads the item's image.
     */
    public void loadImage(FeedItem item) {
        ImageInfo info = item.getImageInfo();
        if (info != null) {
            setImage(info.getBestVersion());
        }
    }

    public String getImageUrl() {
        return url;
    }

    /**
     * Fetches url in the background and shows it, unless another image was asked for meanwhile.
     */
    public void setImage(final String url) {
        // Stored even when null, which also stops pending loads from being shown.
        this.url = url;
        if (url == null) {
            return;
        }
        final ImageRequest request = ImageCache.instance.load(url);
        ChangeObserver<Object, Object, Object> observer = new ChangeObserver<Object, Object, Object>() {
            // The observer can be called both by the request and by the isLoaded check below.
            // Making it synchronized and checking this flag ensures it acts only once.
            boolean done;

            @Override
            public synchronized void onChanged(Object observable, Object state, Object arg) {
                if (done || (state != LoadState.Loaded && state != LoadState.Failed)) {
                    return;
                }
                done = true;
                request.removeObserver(this);
                if (state == LoadState.Failed) {
                    request.release();
                    return;
                }
                // The bitmap is decoded before posting, so the UI thread only has to set it. A
                // null result is dropped.
                final BitmapHolder bitmap = BitmapManager.instance.decode(request);
                FlipboardManager.instance.runOnUiThread(() -> {
                    if (bitmap != null && url.equals(FLImageView.this.url)) {
                        setImageBitmap(bitmap.getBitmap());
                    }
                });
            }
        };
        request.addObserver(observer);
        // Handles a request that was already loaded when the observer was added. If the observer
        // is also notified, the done flag stops the second call.
        if (request.isLoaded()) {
            observer.onChanged(request, LoadState.Loaded, null);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (imageWidth <= 0 || imageHeight <= 0) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        // These are longs, and an unspecified side is taken as Integer.MAX_VALUE, so the products
        // below cannot overflow int.
        long w = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthSpec);
        long h = heightMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(heightSpec);
        boolean widthFixed = widthMode == MeasureSpec.EXACTLY;
        boolean heightFixed = heightMode == MeasureSpec.EXACTLY;
        if (widthFixed && !heightFixed) {
            // Example: width exactly 300, height at most 1000, image 600x400. Then h = min(1000,
            // 300*400/600) = 200.
            h = Math.min(h, w * imageHeight / imageWidth);
        } else if (heightFixed && !widthFixed) {
            w = Math.min(w, h * imageWidth / imageHeight);
        } else if (!widthFixed) {
            // Fit the image's aspect ratio into the bounds; unbounded both ways, its own size.
            double scale = Math.min((double) w / imageWidth, (double) h / imageHeight);
            if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
                scale = 1;
            }
            // Example: both sides at most 300, image 600x400. Then scale = min(0.5, 0.75) = 0.5,
            // giving 300x200. When both sides are exact, no branch runs and the offered sizes
            // stand.
            w = Math.round(imageWidth * scale);
            h = Math.round(imageHeight * scale);
        }
        setMeasuredDimension((int) w, (int) h);
    }
}
