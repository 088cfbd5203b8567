/*
 * Listens to an ad manager and, when an ad has arrived, asks the detail activity on the UI thread
 * to place an ad page into its flip container.
 */
package flipboard.activities;

import flipboard.service.AdManager;
import flipboard.service.AdManagerEvent;
import flipboard.util.ChangeObserver;

/**
 * When the ad manager received an ad, tries to put it into the flipmag on the main thread.
 */
class AdManagerObserver implements ChangeObserver<AdManager, AdManagerEvent, Object> {
    final DetailActivity activity;

    AdManagerObserver(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(AdManager manager, AdManagerEvent event, Object ad) {
        if (event == AdManagerEvent.AD_RECEIVED) {
            activity.core.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked on the UI thread, not when the event fires: the container may not
                    // exist yet or may hold no pages, and then nothing is inserted.
                    if (activity.flipContainer != null && activity.flipContainer.getViewCount() > 0) {
                        activity.tryInsertAdPage();
                    }
                }
            });
        }
    }
}
