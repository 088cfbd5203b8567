/*
 * Adds no behaviour to BasicItemView; it only gives the section-item layout its own view class.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An item that stands for a section; a tap opens that section.
 */
public class SectionItemTablet extends BasicItemView {
    public SectionItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
