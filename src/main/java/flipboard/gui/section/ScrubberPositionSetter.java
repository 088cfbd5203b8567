/*
 * Flips the fragment's pager to the stored index, passing false; the pager must exist when this
 * runs.
 */
package flipboard.gui.section;

final class ScrubberPositionSetter implements Runnable {
    final SectionFragment section;
    final int position;

    ScrubberPositionSetter(SectionFragment sectionfragment, int position) {
        section = sectionfragment;
        this.position = position;
    }

    @Override
    public final void run() {
        section.getPager().flipToIndex(position, false);
    }
}
