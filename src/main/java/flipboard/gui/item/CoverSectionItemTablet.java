/*
 * A cover page that can bind its current item again by rerunning BasicItemView's binding. Before
 * any item is set, refresh does nothing.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The cover page of a section: its header item, shown full screen.
 */
public class CoverSectionItemTablet extends BasicItemView {
    public CoverSectionItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the item again, as it is now.
     */
    public void refresh() {
        if (item != null) {
            setItem(section, item);
        }
    }
}
