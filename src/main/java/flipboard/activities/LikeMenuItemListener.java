/*
 * Listener bound to one item and to the menu it sits in.
 */
package flipboard.activities;

import flipboard.gui.actionbar.FLMenu;
import flipboard.gui.actionbar.FLMenuItem;
import flipboard.model.FeedItem;
import flipboard.util.ItemActions;

/**
 * The like entry of the detail menu: likes the item (or takes the like back) and checks the entry.
 */
class LikeMenuItemListener implements FLMenuItem.OnClickListener {
    final DetailActivity activity;
    final FeedItem item;
    final FLMenu menu;

    LikeMenuItemListener(DetailActivity activity, FeedItem item, FLMenu menu) {
        this.activity = activity;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void onClick(FLMenuItem menuItem) {
        ItemActions.like(item, activity, activity.currentSection);
        // The check mark is taken from the item after ItemActions.like returns, so it shows
        // whatever like state the item reports then.
        menuItem.checked(item.isLiked());
    }
}
