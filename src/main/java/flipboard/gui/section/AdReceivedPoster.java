/*
 * Posted when an ad arrives, so that the fragment tries to build and insert an ad page.
 */
package flipboard.gui.section;

final class AdReceivedPoster implements Runnable {
    final AdListener parent;

    AdReceivedPoster(AdListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.fragment.tryCreateAndInsertAdPage();
    }
}
