/*
 * Turns the result of the add into a toast with success or failure text, posted to the UI thread.
 */
package flipboard.gui.section;

import android.app.Activity;

import flipboard.app.Str;
import flipboard.data.StringMap;
import flipboard.gui.Toaster;
import flipboard.service.ResultCallback;

/**
 * The answer to adding the section to a magazine: a toast tells how it went.
 */
final class ContributorsAddCallback implements ResultCallback {
    final SectionFragment fragment;

    ContributorsAddCallback(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(StringMap result) {
        toast(Str.added_to_magazine);
    }

    @Override
    public void onFailure(String error) {
        toast(Str.share_failed_message);
    }

    void toast(final int message) {
        fragment.manager.runOnUiThread(() -> {
            // The activity is read when the toast runs. If the fragment has no activity by then,
            // no toast is shown.
            Activity activity = fragment.getActivity();
            if (activity != null) {
                Toaster.showMessage(activity, activity.getString(message));
            }
        });
    }
}
