/*
 * Flip container for the detail screen. Its touch handling depends on the activity's
 * flippingAllowed flag, which it reads on every touch.
 */
package flipboard.activities;

import android.content.Context;
import android.view.MotionEvent;

import flipboard.gui.flipping.FlipViewContainer;

/**
 * The detail screen's pages. While the activity does not allow flipping (an image page, a web page
 * scrolled sideways), touches go to the page itself and start no flip.
 */
class DetailFlipViewContainer extends FlipViewContainer {
    final DetailActivity activity;

    DetailFlipViewContainer(Context context, DetailActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The view-count check means getCurrentFlippable is never asked for while the container is
        // empty; an empty container falls through to normal flipping.
        if (!activity.flippingAllowed && getViewCount() > 0) {
            return getCurrentFlippable().dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
