/*
 * Builds its children in code: an action bar on top, then an image that fits inside and fills the
 * height that is left. The item constructor loads the item's image. The URL constructor leaves
 * item null, so getItem returns null for it.
 */
package flipboard.gui.item;

import android.content.Context;
import android.widget.LinearLayout;

import flipboard.app.Id;
import flipboard.gui.FLImageView;
import flipboard.gui.ImageScale;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.FeedItem;

/**
 * A full-screen image under the detail action bar: an image item's picture, or an image URL.
 */
public class ImageDetailView extends LinearLayout implements FeedItemView {
    final FeedItem item;
    final FLImageView imageView;

    public ImageDetailView(Context context, FeedItem item) {
        this(context, item, null);
        // Loaded after the shared constructor, since that constructor creates imageView.
        imageView.loadImage(item);
    }

    public ImageDetailView(Context context, String url) {
        this(context, null, url);
    }

    private ImageDetailView(Context context, FeedItem item, String url) {
        super(context);
        this.item = item;
        setOrientation(VERTICAL);
        // An opaque black background behind the fitted image.
        setBackgroundColor(0xFF000000);
        FLActionBar actionBar = new FLActionBar(context);
        actionBar.setId(Id.detail_action_bar);
        addView(actionBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        imageView = new FLImageView(context);
        imageView.setId(Id.detail_image);
        imageView.setScaling(ImageScale.FIT);
        // Height 0 with weight 1 lets the image take all the space left below the bar.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        if (url != null) {
            imageView.setImage(url);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
