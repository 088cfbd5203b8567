/*
 * Adds no behavior of its own; all drawing and handling come from BasicItemView, built from layout
 * attributes.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.gui.item.BasicItemView;

/**
 * A status update on a section page; a tap opens its popup.
 */
public class StatusItem extends BasicItemView {
    public StatusItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
