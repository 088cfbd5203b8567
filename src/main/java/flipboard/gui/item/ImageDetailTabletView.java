/*
 * Binds an item into the inflated layout's image and title children and tags the item on the image
 * view. setImageURL changes only the picture.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.Id;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;

/**
 * The tablet page of an image (layout image_detail_tablet): the picture, its title and the social
 * bar. Tapping the picture opens it alone (DetailActivity.onDetailImageClicked).
 */
public class ImageDetailTabletView extends LinearLayout implements FeedItemView {
    FeedItem item;

    public ImageDetailTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs the layout's detail_image and detail_title children, since both are cast and used
     * without null checks.
     */
    public void setItem(FeedItem item) {
        this.item = item;
        FLImageView image = (FLImageView) findViewById(Id.detail_image);
        image.setTag(item);
        image.loadImage(item);
        ((TextView) findViewById(Id.detail_title)).setText(item.title);
    }

    public void setImageURL(String url) {
        ((FLImageView) findViewById(Id.detail_image)).setImage(url);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
