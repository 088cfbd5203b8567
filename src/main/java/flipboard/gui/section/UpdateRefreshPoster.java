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
        parent.section.refreshCover(refresh);
        if (parent.section.isLoading()) {
            parent.section.setLoading(false);
        }
        parent.section.refreshViews();
    }
}
