/*
 * Runs the section reload action for the activity of the fragment held by its ReloadCallback, cast
 * to FlipboardActivity.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.service.SectionActions;

final class ActivityRunnable implements Runnable {
    final ReloadCallback callback;

    ActivityRunnable(ReloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        SectionActions.onReload((FlipboardActivity) callback.fragment.getActivity());
    }
}
