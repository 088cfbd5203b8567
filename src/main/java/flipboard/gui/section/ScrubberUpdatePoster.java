/*
 * Records the position with the ad manager and then flips the pager to it; both the ad manager and
 * the pager must be set.
 */
package flipboard.gui.section;

final class ScrubberUpdatePoster implements Runnable {
    final SectionFragment section;
    final int position;

    ScrubberUpdatePoster(SectionFragment sectionfragment, int position) {
        section = sectionfragment;
        this.position = position;
    }

    @Override
    public final void run() {
        section.adManager.recordPosition(position);
        section.getPager().flipToIndex(position, false);
    }
}
