/*
 * Observer for the flipmag container created after the section loads; it does the work of
 * DetailFlipObserver and PageFlipObserver in a single listener.
 */
package flipboard.activities;

import flipboard.gui.flipping.FlipDirection;
import flipboard.gui.flipping.FlipEvent;
import flipboard.util.ChangeObserver;

/**
 * For a flipmag shown after its section loaded: each finished flip goes to onFlipFinished, and the
 * ad manager learns the page reached (there is no PageFlipObserver on that container).
 */
class FlipmagFlipObserver implements ChangeObserver<Object, FlipEvent, FlipDirection> {
    final DetailActivity activity;

    FlipmagFlipObserver(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object container, FlipEvent event, FlipDirection direction) {
        if (event == FlipEvent.FLIP_FINISHED) {
            activity.onFlipFinished(direction);
            // Runs after onFlipFinished and reads the container's index at that point, so the ad
            // manager sees the page the flip ended on.
            activity.updateAdPosition(activity.flipContainer.getCurrentIndex(), false);
        }
    }
}
