/*
 * A TextView subclass with both inflation constructors. applyTextSize takes an int size and passes
 * it to setTextSize as a float.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view.
 */
public class FLTextView extends TextView {

    public FLTextView(Context context) {
        super(context);
    }

    public FLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same as setTextSize(unit, size): unit is a TypedValue unit (0 = pixels).
     */
    public void applyTextSize(int unit, int size) {
        setTextSize(unit, size);
    }
}
