package flipboard.gui.section;

final class UpdateRefreshPoster implements Runnable {
    final SectionUpdateListener parent;
    final boolean refresh;

    UpdateRefreshPoster(SectionUpdateListener sectionupdatelistener, boolean flag) {
        parent = sectionupdatelistener;
        refresh = flag;
    }

    @Override
    public final void run() {
        // The cover is refreshed first, loading is cleared only if set, then the views are
        // refreshed.
        parent.section.processNewItems(refresh);
        if (parent.section.section.isLoading()) {
            parent.section.section.setLoading(false);
        }
        parent.section.refreshPageViews();
    }
}
