/*
 * Runs when a flip is about to finish and points both the fragment's current page and its scrubber
 * at the pager's current index, so the two agree on which page is shown.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipViewContainer;

/**
 * A flip is about to land: the fragment and the scrubber move to the page it lands on.
 */
final class FlipWillCompleteRunnable implements Runnable {
    final SectionFragment fragment;

    FlipWillCompleteRunnable(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        FlipViewContainer pager = fragment.getPager();
        if (pager != null) {
            fragment.setCurrentPage(pager.getCurrentIndex());
            fragment.setScrubberPosition(pager.getCurrentIndex());
        }
    }
}
