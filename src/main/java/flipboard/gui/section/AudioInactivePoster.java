/*
 * Refreshes the fragment's scrubber playback display after audio becomes inactive, run from the
 * UI-thread queue.
 */
package flipboard.gui.section;

final class AudioInactivePoster implements Runnable {
    final AudioStateListener parent;

    AudioInactivePoster(AudioStateListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.fragment.updateScrubberPlaybackState();
    }
}
