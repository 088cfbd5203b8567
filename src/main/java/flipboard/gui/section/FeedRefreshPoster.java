/*
 * Pushes the section's metadata to the hosting activity on the UI thread once it is saved; the
 * host must be a FeedActivity.
 */
package flipboard.gui.section;

import flipboard.activities.FeedActivity;

final class FeedRefreshPoster implements Runnable {
    final SectionFeedListener parent;

    FeedRefreshPoster(SectionFeedListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        ((FeedActivity) parent.fragment.getActivity()).updateSectionMeta(parent.fragment.section.getMeta());
    }
}
