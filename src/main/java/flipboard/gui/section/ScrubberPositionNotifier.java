/*
 * Records the given page position with the fragment's ad manager, and does nothing when the
 * fragment has no ad manager.
 */
package flipboard.gui.section;

final class ScrubberPositionNotifier implements Runnable {
    final SectionFragment section;
    final int position;

    ScrubberPositionNotifier(SectionFragment sectionfragment, int position) {
        section = sectionfragment;
        this.position = position;
    }

    @Override
    public final void run() {
        if (section.adManager != null) {
            section.adManager.recordPosition(position);
        }
    }
}
