/*
 * Hosts one ItemView and passes it measuring, layout and page-flip offsets. The ItemView is made
 * on the first setItem call, its kind chosen from that item's curatable flag, and reused for every
 * later item. The shown flag lets highlight be called before or after setItem. setHighlighted only
 * stores the Selectable flag and does not touch the view.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import flipboard.gui.item.Selectable;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The view group of a post (layout post_item_tablet) that hands its measure and layout to its
 * ItemView: PostItemTablet2 for items that can be curated (it shows the curator button),
 * PostItemTablet for the others.
 */
public class PostItem extends ViewGroup implements Selectable {
    /**
     * Null until setItem runs; every delegating method checks it, so calls that come earlier do
     * nothing.
     */
    private ItemView item;
    private FeedItem feedItem;
    private boolean highlighted;
    private boolean shown;

    public PostItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemView getItem() {
        return item;
    }

    /**
     * Shows the item full bleed.
     */
    public void highlight() {
        shown = true;
        if (item != null) {
            item.setShown();
            requestLayout();
        }
    }

    public void setItem(Section section, FeedItem feedItem) {
        if (item == null) {
            item = feedItem.curatable ? new PostItemTablet2(getContext(), this) : new PostItemTablet(getContext(), this);
            item.initViews();
            if (shown) {
                item.setShown();
            }
        }
        this.feedItem = feedItem;
        item.setItem(section, feedItem);
        item.showCuratorButtonDelayed();
    }

    @Override
    public FeedItem getFeedItem() {
        return feedItem;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    public void onPageOffsetChange(boolean flipping, int pageOffset) {
        if (item != null) {
            item.onPageOffsetChange(flipping, pageOffset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (item != null) {
            item.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // The item measures first, then this group takes the full size of both specs, whatever
        // their mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (item != null) {
            // The item is placed in this group's own coordinates, so it always starts at 0,0: a
            // group from left 100 to right 400 and top 50 to bottom 250 gives the item 0, 0, 300,
            // 200.
            item.onLayout(0, 0, right - left, bottom - top);
        }
    }
}
