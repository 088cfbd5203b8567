/*
 * Background job holding the page index captured when the screen resumed, so later flips do not
 * change the index it reports.
 */
package flipboard.activities;

/**
 * In the background when the screen comes back: brings the ad manager up to the current page.
 */
class ResumeTask implements Runnable {
    final DetailActivity activity;
    final int index;

    ResumeTask(DetailActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        activity.updateAdPosition(index, false);
    }
}
