/*
 * Jumps the scrubber, pager and fragment to a chosen page, then reports the page in a separately
 * posted task when an ad manager exists.
 */
package flipboard.gui.section;

final class ScrubberSeeker implements Runnable {
    final SectionFragment section;
    final SectionScrubber scrubber;
    final int position;

    ScrubberSeeker(SectionFragment sectionfragment, SectionScrubber sectionscrubber, int position) {
        section = sectionfragment;
        scrubber = sectionscrubber;
        this.position = position;
    }

    @Override
    public final void run() {
        // Scrubber, pager and fragment all move to the stored position.
        scrubber.setPosition(position);
        section.getPager().flipToIndex(position, false);
        section.setCurrentPage(position);
        if (section.adManager != null) {
            // This is read after setCurrentPage has run, so the ad manager gets whatever index
            // that call left rather than the raw position.
            int adIndex = section.currentPageIndex;
            section.manager.post(new ScrubberSeekNotifier(this, adIndex));
        }
    }
}
