/*
 * Keeps one menu entry's fixed identity (group, id, order, title) alongside flags that chained
 * setters change, and performClick passes the item to its OnClickListener only when those flags
 * allow it.
 */
package flipboard.gui.actionbar;

import android.content.Context;

/**
 * One entry of an FLMenu. The setters return the item, so calls chain.
 */
public class FLMenuItem {
    public interface OnClickListener {
        void onClick(FLMenuItem item);
    }

    final Context context;
    final int groupId;
    final int itemId;
    final int order;
    final CharSequence title;
    int iconId;
    boolean checkable;
    boolean checked;
    /**
     * enabled starts false, so performClick returns false and calls nothing until enabled(true)
     * has been called.
     */
    boolean enabled;
    /**
     * 1 shows the item as a button on the bar, 0 keeps it in the overflow.
     */
    int showAsAction;
    OnClickListener listener;

    public FLMenuItem(Context context, int groupId, int itemId, int order, CharSequence title) {
        this.context = context;
        this.groupId = groupId;
        this.itemId = itemId;
        this.order = order;
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    public FLMenuItem icon(int iconId) {
        this.iconId = iconId;
        return this;
    }

    public FLMenuItem checkable() {
        // Nothing here turns this flag off again, and checked(...) stores its value whether or not
        // the item was made checkable.
        checkable = true;
        return this;
    }

    public FLMenuItem checked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public FLMenuItem enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public FLMenuItem setShowAsAction(int showAsAction) {
        this.showAsAction = showAsAction;
        return this;
    }

    public FLMenuItem onClick(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Runs the item's listener, if it is enabled and has one.
     */
    public boolean performClick() {
        // A disabled item or one with no listener returns false and has no effect; true means the
        // listener ran with this item.
        if (!enabled || listener == null) {
            return false;
        }
        listener.onClick(this);
        return true;
    }
}
