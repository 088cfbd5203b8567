/*
 * Defers the work once more: run posts a task to fragment.manager, and that task asks the fragment
 * to track ad impressions for the page index given at construction.
 */
package flipboard.gui.section;

/**
 * The section screen came back: the visible page's ads and impressions are reported again.
 */
final class ResumePageRunnable implements Runnable {
    final SectionFragment fragment;
    final int index;

    ResumePageRunnable(SectionFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public final void run() {
        fragment.manager.post(new Runnable() {
            public void run() {
                fragment.trackAdImpressions(index);
            }
        });
    }
}
