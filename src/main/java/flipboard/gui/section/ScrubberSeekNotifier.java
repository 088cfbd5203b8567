/*
 * Reports the page index captured by ScrubberSeeker to the ad manager, which that class checked
 * was set before posting.
 */
package flipboard.gui.section;

final class ScrubberSeekNotifier implements Runnable {
	final ScrubberSeeker parent;
	final int position;

	ScrubberSeekNotifier(ScrubberSeeker parent, int position) {
		this.parent = parent;
		this.position = position;
	}

	@Override
	public final void run() {
		parent.section.adManager.recordPosition(position);
	}
}
