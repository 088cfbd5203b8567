/*
 * Adds an index label to the basic item view. setIndex writes the number as decimal text and is
 * skipped if the layout has no index child.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.app.R;

/**
 * A numbered post, as the new layout shows posts.
 */
public class PostItemTabletEnumerated extends BasicItemView {
    public PostItemTabletEnumerated(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndex(int index) {
        setText(R.id.index, String.valueOf(index));
    }
}
