/*
 * Section observer that acts only when an update ends. It unregisters itself, then on the UI
 * thread clears the activity's fetch flag, stops the spinner and shows the first new item, or else
 * the first item.
 */
package flipboard.activities;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.service.UpdateEvent;
import flipboard.util.ChangeObserver;

import java.util.List;

/**
 * Waits for the new items of a section opened with none ("section_fetch_new"), then shows the
 * first of them in place of the loading view; with none the screen closes.
 */
class SectionFetchObserver implements ChangeObserver<Section, UpdateEvent, Object> {
    final DetailActivity activity;

    SectionFetchObserver(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(final Section section, UpdateEvent event, Object arg) {
        if (event != UpdateEvent.END_UPDATE) {
            return;
        }
        // Removed at once, so a later update of the same section does not show another item.
        section.removeObserver(this);
        activity.core.runOnUiThread(new Runnable() {
            public void run() {
                activity.fetchNewSection = false;
                if (activity.sectionLoadingView != null) {
                    activity.sectionLoadingView.stop();
                }
                // New items come first; with no new items and items [a, b], a is shown.
                List<FeedItem> items = section.getNewItems().isEmpty() ? section.getItems() : section.getNewItems();
                FeedItem item = items.isEmpty() ? null : items.get(0);
                if (item == null) {
                    activity.finish();
                } else {
                    activity.showFetchedItem(item);
                }
            }
        });
    }
}
