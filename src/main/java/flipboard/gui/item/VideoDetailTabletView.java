package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.Id;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;

/**
 * The tablet page of a video (layout video_detail_tablet): its picture, title and the social bar.
 * Tapping the picture plays the video (DetailActivity.onDetailImageClicked).
 */
public class VideoDetailTabletView extends LinearLayout implements FeedItemView {
    FeedItem item;

    public VideoDetailTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(FeedItem item) {
        this.item = item;
        FLImageView image = (FLImageView) findViewById(Id.detail_image);
        image.setTag(item);
        image.loadImage(item);
        ((TextView) findViewById(Id.detail_title)).setText(item.title);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
