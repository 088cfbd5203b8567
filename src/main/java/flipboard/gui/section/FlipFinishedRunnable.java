/*
 * Runs after a flip ends, with the number of flips still pending and the page the fragment was
 * last moved to. It reads the pager's current index and updates the fragment and scrubber only
 * when that index differs. It always reports ad impressions for that index, and it asks for more
 * pages only when no flip is pending.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipViewContainer;

/**
 * A flip landed: the fragment and the scrubber follow the page, the page's ads and impressions are
 * reported, and once no flips are pending, pages are added when few are left.
 */
final class FlipFinishedRunnable implements Runnable {
    final SectionFragment fragment;
    final int pendingFlips;
    final int fromPosition;

    FlipFinishedRunnable(SectionFragment fragment, int pendingFlips, int fromPosition) {
        this.fragment = fragment;
        this.pendingFlips = pendingFlips;
        this.fromPosition = fromPosition;
    }

    @Override
    public final void run() {
        FlipViewContainer pager = fragment.getPager();
        // Without a pager, nothing is updated or reported.
        if (pager == null) {
            return;
        }
        // fromPosition is the page FLIP_WILL_COMPLETE already moved the fragment to; the pager may
        // have gone on since. The page it is on now is reported.
        int index = pager.getCurrentIndex();
        if (index != fromPosition) {
            fragment.setCurrentPage(index);
            fragment.setScrubberPosition(index);
        }
        fragment.trackAdImpressions(index);
        if (pendingFlips == 0 && fragment.needsMorePages()) {
            fragment.addPages(false);
        }
    }
}
