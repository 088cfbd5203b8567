/*
 * Declares two callbacks without return values; onPageSelected carries the index of the page
 * reached.
 */
package flipboard.gui.section;

/**
 * Hears the user's drags of a SectionScrubber: each page reached, then the end of the drag.
 */
public interface ScrubberListener {
    void onPageSelected(int page);

    void onPagerIdle();
}
