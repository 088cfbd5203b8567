/*
 * Adds nothing to LinearLayout beyond the inflation constructor, so everything it shows comes from
 * its XML.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The page shown instead of a metered article once the free ones are used (layout roadblock).
 */
public class RoadBlock extends LinearLayout {
    public RoadBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
