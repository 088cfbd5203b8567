/*
 * Records the given page position with the fragment's ad manager, which must be set when this
 * runs.
 */
package flipboard.gui.section;

final class ScrubberNotifier implements Runnable {
    final SectionFragment section;
    final int position;

    ScrubberNotifier(SectionFragment sectionfragment, int position) {
        section = sectionfragment;
        this.position = position;
    }

    @Override
    public final void run() {
        section.adManager.recordPosition(position);
    }
}
