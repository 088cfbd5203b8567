/*
 * Posted job that fills in the pages on both sides of the first page.
 */
package flipboard.activities;

import flipboard.gui.flipping.FlipDirection;

/**
 * Run once the first page shows: adds the items next to it on both sides.
 */
class InitialLoadTask implements Runnable {
    final DetailActivity activity;

    InitialLoadTask(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The job may run after the screen has started closing or before its container exists; in
        // either case it adds nothing.
        if (activity.isFinishing() || activity.flipContainer == null) {
            return;
        }
        activity.insertNextPage(FlipDirection.NEXT);
        activity.insertNextPage(FlipDirection.PREVIOUS);
    }
}
