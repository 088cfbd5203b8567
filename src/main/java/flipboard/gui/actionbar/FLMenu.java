/*
 * Collects menu entries in the order they are added, building each FLMenuItem with the menu's
 * Context and returning it so callers can chain more settings on it; getItems returns the same
 * list that addItem appends to.
 */
package flipboard.gui.actionbar;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of an FLActionBar, in the order added.
 */
public class FLMenu {
    final Context context;
    final List<FLMenuItem> items = new ArrayList<FLMenuItem>();

    public FLMenu(Context context) {
        this.context = context;
    }

    /**
     * iconId 0 means no icon.
     */
    public FLMenuItem addItem(int groupId, int itemId, int order, CharSequence title, int iconId) {
        FLMenuItem item = new FLMenuItem(context, groupId, itemId, order, title);
        if (iconId != 0) {
            item.icon(iconId);
        }
        items.add(item);
        return item;
    }

    public FLMenuItem addItem(int itemId, int titleId) {
        // The shorter forms look up the title string through the Context and set group, order and
        // icon to 0; the one-argument form also uses item id 0, so every item added that way
        // shares id 0.
        return addItem(0, itemId, 0, context.getString(titleId), 0);
    }

    public FLMenuItem addItem(int titleId) {
        return addItem(0, 0, 0, context.getString(titleId), 0);
    }

    public List<FLMenuItem> getItems() {
        // The list itself is returned, not a copy, so changes made through it change the menu's
        // items.
        return items;
    }
}
