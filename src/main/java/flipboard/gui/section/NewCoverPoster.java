package flipboard.gui.section;

final class NewCoverPoster implements Runnable {
    final SectionUpdateListener parent;

    NewCoverPoster(SectionUpdateListener sectionupdatelistener) {
        parent = sectionupdatelistener;
    }

    @Override
    public final void run() {
        // A new cover item always forces a cover refresh.
        parent.section.processNewItems(true);
    }
}
