/*
 * Passes the pager's coming to rest on to the fragment's onPagerIdle, wrapped as a Runnable so it
 * can be posted.
 */
package flipboard.gui.section;

/**
 * The pager came to rest.
 */
final class FlipsIdleRunnable implements Runnable {
    final SectionFragment fragment;

    FlipsIdleRunnable(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.onPagerIdle();
    }
}
