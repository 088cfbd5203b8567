/*
 * When the pager exists, is not mid-flip and shows its last built group, marks that page's items
 * as read.
 */
package flipboard.gui.section;

import flipboard.util.DisplayFormats;

final class LoadNextPageRunnable implements Runnable {
    final SectionFragment fragment;

    LoadNextPageRunnable(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.pager != null && !fragment.pager.isFlipInProgress()) {
            int currentItem = fragment.pager.getCurrentIndex();
            // The last index is groups.size() - 1, so with 4 groups only page 3 qualifies.
            if (currentItem == fragment.groups.size() - 1) {
                fragment.markPageItemsRead(currentItem);
            } else {
                DisplayFormats log = DisplayFormats.main;
            }
        }
    }
}
