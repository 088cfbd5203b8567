/*
 * A ProgressBar forced into indeterminate mode, so it only spins. It has just the XML inflation
 * constructor.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The busy spinner.
 */
public class FLBusyView extends ProgressBar {

    public FLBusyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
