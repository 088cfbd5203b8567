/*
 * Only the first eight methods must be implemented. The rest have defaults that do nothing or
 * return 0, so implementations override only what they use.
 */
package flipboard.gui.section.item;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The logic of a post item inside its PostItem view group: finds its child views, binds an item,
 * and measures and lays out the children for the layout it picks.
 */
public interface ItemView {
    /**
     * Looks up the child views and adds the attribution row.
     */
    void initViews();

    /**
     * Makes the next measure pick FULL_BLEED.
     */
    void setShown();

    void setItem(Section section, FeedItem item);

    FeedItem getItem();

    ItemLayout getLayoutType();

    void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    /**
     * Takes the view's bounds as four ints, without the changed flag that View.onLayout also
     * receives.
     */
    void onLayout(int left, int top, int right, int bottom);

    /**
     * Loads the image near the current page and drops it away from it.
     */
    void onPageOffsetChange(boolean flipping, int pageOffset);

    default void onActive() {
    }

    /**
     * Returns 0 by default, as if no width were cached.
     */
    default int getCachedImageWidth() {
        return 0;
    }

    default void setCachedImageWidth(int width) {
    }

    default int getViewType() {
        return 0;
    }

    default void onSelected(int color) {
    }

    default void showCuratorButtonDelayed() {
    }
}
