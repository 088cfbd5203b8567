/*
 * Reuses AttributionSmall's binding and layout unchanged under its own class name.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The attribution row of tall items: the small attribution across the item's full width.
 */
public class AttributionPhone extends AttributionSmall {

    public AttributionPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
