package flipboard.gui.section;

final class AudioInactivePoster implements Runnable {
    final AudioStateListener parent;

    AudioInactivePoster(AudioStateListener audiostatelistener) {
        parent = audiostatelistener;
    }

    @Override
    public final void run() {
        // Refreshes the fragment's audio views on the UI thread.
        parent.section.hideScrubber();
    }
}
