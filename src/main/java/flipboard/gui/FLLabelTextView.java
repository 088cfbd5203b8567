/*
 * An FLTextView fixed to one line with an ellipsis at the end. The context-only constructor chains
 * to the attrs constructor, so both get these settings.
 */
package flipboard.gui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A one-line label (kicker, tag, page number) that ends with an ellipsis when it does not fit.
 */
public class FLLabelTextView extends FLTextView {

    public FLLabelTextView(Context context) {
        this(context, null);
    }

    public FLLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
