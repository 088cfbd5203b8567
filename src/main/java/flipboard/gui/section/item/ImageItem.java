/*
 * Shows a picture through the image view found by id and keeps the ImageInfo it was given, so
 * isLetterboxed can judge its size and hints later; fullScreen and single are only stored here.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.item.BasicItemView;
import flipboard.model.FeedItem;
import flipboard.model.ImageInfo;

/**
 * An image or video item on a section page.
 */
public class ImageItem extends BasicItemView {
    boolean fullScreen;
    boolean single;
    ImageInfo image;

    public ImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The picture to show for item in a slot with the given styles.
     */
    public static ImageInfo imageFor(FeedItem item, String titleStyle, String bodyStyle) {
        return item.getImageInfo();
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public void setImage(ImageInfo image) {
        this.image = image;
        // A null image leaves the image view as it was, and isLetterboxed then returns false.
        if (image != null) {
            ((FLImageView) findViewById(R.id.image)).setImage(image.getBestVersion());
        }
    }

    /**
     * A picture too small to fill the page, or one that must not be cropped, is shown with bars.
     */
    public boolean isLetterboxed() {
        // Example: a 250 x 800 picture is letterboxed because its width is under 300. A size of 0
        // counts as unknown and is ignored, so a 0 x 0 picture without the nocrop hint is not
        // letterboxed.
        return image != null && ((image.hints != null && image.hints.contains("nocrop"))
                || (image.width > 0 && image.width < 300) || (image.height > 0 && image.height < 300));
    }
}
