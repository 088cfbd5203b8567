/*
 * Refreshes the fragment's scrubber playback display after audio becomes active, run from the
 * UI-thread queue.
 */
package flipboard.gui.section;

final class AudioActivePoster implements Runnable {
    final AudioStateListener parent;

    AudioActivePoster(AudioStateListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.fragment.updateScrubberPlaybackState();
    }
}
