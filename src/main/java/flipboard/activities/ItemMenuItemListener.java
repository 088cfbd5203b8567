/*
 * Listener bound to one item when it is made, so the menu always shows that item; the section is
 * read from the activity at click time.
 */
package flipboard.activities;

import flipboard.gui.actionbar.FLMenuItem;
import flipboard.model.FeedItem;
import flipboard.util.ItemActions;

/**
 * The item entry of the detail menu: shows the item's menu.
 */
class ItemMenuItemListener implements FLMenuItem.OnClickListener {
    final DetailActivity activity;
    final FeedItem item;

    ItemMenuItemListener(DetailActivity activity, FeedItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(FLMenuItem menuItem) {
        ItemActions.showItemMenu(activity, activity.currentSection, item);
    }
}
