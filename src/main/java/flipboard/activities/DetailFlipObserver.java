/*
 * Observer on a detail flip container that passes only finished flips, with their direction, on to
 * the detail activity.
 */
package flipboard.activities;

import flipboard.gui.flipping.FlipDirection;
import flipboard.gui.flipping.FlipEvent;
import flipboard.util.ChangeObserver;

/**
 * Hands each finished flip of the detail pages to DetailActivity.onFlipFinished.
 */
class DetailFlipObserver implements ChangeObserver<Object, FlipEvent, FlipDirection> {
    final DetailActivity activity;

    DetailFlipObserver(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object container, FlipEvent event, FlipDirection direction) {
        // Other flip events are ignored, so onFlipFinished runs once for each completed flip.
        if (event == FlipEvent.FLIP_FINISHED) {
            activity.onFlipFinished(direction);
        }
    }
}
