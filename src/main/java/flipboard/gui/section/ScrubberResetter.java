/*
 * Moves the scrubber and the fragment back to page 0. If an ad manager exists, it then posts a
 * separate task that records the fragment's current page index as read after the reset.
 */
package flipboard.gui.section;

final class ScrubberResetter implements Runnable {
    final SectionFragment section;
    final SectionScrubber scrubber;

    ScrubberResetter(SectionFragment sectionfragment, SectionScrubber sectionscrubber) {
        section = sectionfragment;
        scrubber = sectionscrubber;
    }

    @Override
    public final void run() {
        scrubber.setPosition(0);
        section.setCurrentPage(0);
        if (section.adManager != null) {
            int adIndex = section.currentPageIndex;
            section.manager.post(new ScrubberResetNotifier(this, adIndex));
        }
    }
}
