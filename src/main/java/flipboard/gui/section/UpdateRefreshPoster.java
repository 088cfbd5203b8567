/*
 * Processes new items with the refresh flag carried by the update, clears the section's loading
 * flag if it is still set, and then refreshes the page views.
 */
package flipboard.gui.section;

final class UpdateRefreshPoster implements Runnable {
    final SectionUpdateListener parent;
    final boolean refresh;

    UpdateRefreshPoster(SectionUpdateListener parent, boolean refresh) {
        this.parent = parent;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        parent.fragment.processNewItems(refresh);
        if (parent.fragment.section.isLoading()) {
            parent.fragment.section.setLoading(false);
        }
        parent.fragment.refreshPageViews();
    }
}
