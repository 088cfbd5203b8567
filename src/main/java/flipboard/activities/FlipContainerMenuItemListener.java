/*
 * Click listener for the share entry of the detail menu. It reads the page shown at click time,
 * not when the listener was made, so it follows flips.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.Str;
import flipboard.gui.actionbar.FLMenuItem;
import flipboard.gui.item.FeedItemView;
import flipboard.util.ItemActions;

/**
 * The share entry of the detail menu: shares the item of the page shown.
 */
class FlipContainerMenuItemListener implements FLMenuItem.OnClickListener {
    final DetailActivity activity;

    FlipContainerMenuItemListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(FLMenuItem menuItem) {
        View page = activity.flipContainer.getCurrentFlippable().getView();
        // Pages that are not item views, or item views with no item, make the click do nothing.
        if (page instanceof FeedItemView && ((FeedItemView) page).getItem() != null) {
            ItemActions.shareItem(((FeedItemView) page).getItem(), activity.currentSection, activity, activity.getString(Str.share_comment_title));
        }
    }
}
