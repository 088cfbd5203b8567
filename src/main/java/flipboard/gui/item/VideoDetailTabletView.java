/*
 * Inherits all binding from ImageDetailTabletView unchanged, including the item tag on the
 * picture; only the class differs.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tablet page of a video (layout video_detail_tablet): its picture, title and the social bar,
 * bound as the image page binds them. Tapping the picture plays the video
 * (DetailActivity.onDetailImageClicked).
 */
public class VideoDetailTabletView extends ImageDetailTabletView {
    public VideoDetailTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
