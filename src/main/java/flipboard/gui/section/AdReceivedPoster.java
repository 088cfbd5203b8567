package flipboard.gui.section;

final class AdReceivedPoster implements Runnable {
    final AdListener parent;

    AdReceivedPoster(AdListener adlistener) {
        parent = adlistener;
    }

    @Override
    public final void run() {
        // Refreshes the fragment's ad views after an ad arrives.
        parent.section.tryCreateAndInsertAdPage();
    }
}
