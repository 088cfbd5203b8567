/*
 * Reports the page index captured by ScrubberResetter to the ad manager, which that class checked
 * was set before posting.
 */
package flipboard.gui.section;

final class ScrubberResetNotifier  implements Runnable {
	final ScrubberResetter parent;
	final int position;

	ScrubberResetNotifier(ScrubberResetter parent, int position) {
		this.parent = parent;
		this.position = position;
	}

	@Override
	public final void run() {
		parent.section.adManager.recordPosition(position);
	}
}
