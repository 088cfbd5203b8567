/*
 * Job posted after a flip, carrying the flip's direction.
 */
package flipboard.activities;

import flipboard.gui.flipping.FlipDirection;

/**
 * After a flip: adds the next item in the flip's direction, then drops pages far behind.
 */
class InsertPageTask implements Runnable {
    final DetailActivity activity;
    final FlipDirection direction;

    InsertPageTask(DetailActivity activity, FlipDirection direction) {
        this.activity = activity;
        this.direction = direction;
    }

    @Override
    public void run() {
        // Insert comes before trim, so the new page is in place before pages on the far side are
        // removed.
        activity.insertNextPage(direction);
        activity.trimPages(direction);
    }
}
