/*
 * On a new cover item, has the fragment process new items with the refresh flag set to true.
 */
package flipboard.gui.section;

final class NewCoverPoster implements Runnable {
    final SectionUpdateListener parent;

    NewCoverPoster(SectionUpdateListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.fragment.processNewItems(true);
    }
}
