/*
 * Registered as a pre-draw listener together with the time the screen started. On its first call
 * it removes itself from the pager's tree observer and logs the elapsed milliseconds, measured on
 * the elapsedRealtime clock.
 */
package flipboard.gui.section;

import android.os.SystemClock;
import android.view.ViewTreeObserver;

/**
 * Logs, once, how long the section screen took from its start to its first drawing.
 */
final class StartTimeListener implements ViewTreeObserver.OnPreDrawListener {
    final SectionFragment fragment;
    final long startTime;

    StartTimeListener(SectionFragment fragment, long startTime) {
        this.fragment = fragment;
        this.startTime = startTime;
    }

    @Override
    public final boolean onPreDraw() {
        if (fragment.pager != null) {
            fragment.pager.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        SectionFragment.templatesLog.info("section shown %d ms after its start", SystemClock.elapsedRealtime() - startTime);
        // Returning true lets the pending draw go ahead.
        return true;
    }
}
