/*
 * Binds an album on top of BasicItemView's own binding by filling the album_images container with
 * up to MAX_IMAGES image views, one per picture, in album order.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.item.BasicItemView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * An album on a section page: its title and its first pictures in a row.
 */
public class AlbumItem extends BasicItemView {
    /**
     * How many of the album's pictures the view shows.
     */
    public static class Layout {
        final int count;

        Layout(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    static final int MAX_IMAGES = 4;

    public AlbumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always reports MAX_IMAGES, whatever number of pictures the album holds.
     */
    public Layout getLayout() {
        return new Layout(MAX_IMAGES);
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        super.setItem(section, item);
        ViewGroup images = (ViewGroup) findViewById(R.id.album_images);
        // Cleared first so that binding the view again replaces the pictures instead of adding
        // more.
        images.removeAllViews();
        for (int i = 0; i < Math.min(MAX_IMAGES, item.albumImages.size()); i++) {
            FLImageView image = new FLImageView(getContext());
            image.loadImage(item.albumImages.get(i));
            // Width 0 with weight 1 shares the row equally: 2 pictures take half each, and 4 take
            // a quarter each.
            images.addView(image, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
