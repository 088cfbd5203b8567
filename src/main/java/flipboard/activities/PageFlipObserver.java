/*
 * Flip observer that only keeps the ad manager's position current, passing false unlike
 * FlipFinishedTask.
 */
package flipboard.activities;

import flipboard.gui.flipping.FlipDirection;
import flipboard.gui.flipping.FlipEvent;
import flipboard.util.ChangeObserver;

/**
 * Tells the ad manager the page reached after each finished flip.
 */
class PageFlipObserver implements ChangeObserver<Object, FlipEvent, FlipDirection> {
    final DetailActivity activity;

    PageFlipObserver(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object container, FlipEvent event, FlipDirection direction) {
        if (event == FlipEvent.FLIP_FINISHED) {
            // The index is read from the container after the flip has finished, so it is the page
            // now shown.
            activity.updateAdPosition(activity.flipContainer.getCurrentIndex(), false);
        }
    }
}
