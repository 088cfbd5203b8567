/*
 * Background job carrying the index a flip reached. It passes true to updateAdPosition, while the
 * resume task and the page observers pass false.
 */
package flipboard.activities;

/**
 * In the background after a flip to another item: the item gets its own ad manager, started at
 * the page reached.
 */
class FlipFinishedTask implements Runnable {
    final DetailActivity activity;
    final int index;

    FlipFinishedTask(DetailActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        activity.updateAdPosition(index, true);
    }
}
