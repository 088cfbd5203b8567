/*
 * A frame layout page that records, through a public flag, that it has drawn its children; no code
 * here ever clears the flag once it is set.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

/**
 * A page of the table of contents. rendered turns true each time it draws.
 */
public class TocPageView extends FrameLayout {
    public boolean rendered;

    public TocPageView(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        rendered = true;
    }
}
