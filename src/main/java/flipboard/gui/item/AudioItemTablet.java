/*
 * Adds nothing to BasicItemView; it only gives the audio layout its own view class.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An audio item on a section page; a tap opens it.
 */
public class AudioItemTablet extends BasicItemView {
    public AudioItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
