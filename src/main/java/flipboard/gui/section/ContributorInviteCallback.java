package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.Str;
import flipboard.gui.Toaster;
import flipboard.json.JsonMap;
import flipboard.model.ContributorInvite;
import flipboard.service.ShareCallback;

/**
 * The answer to accepting a contributor invite: on success the user is told and the section is
 * fetched again (it is now shared with the user); on failure an error toast.
 */
final class ContributorInviteCallback implements ShareCallback {
    final SectionFragment section;
    final FlipboardActivity activity;
    final ContributorInvite invite;

    ContributorInviteCallback(SectionFragment section, FlipboardActivity activity, ContributorInvite invite) {
        this.section = section;
        this.activity = activity;
        this.invite = invite;
    }

    @Override
    public void onSuccess(JsonMap result) {
        section.manager.runOnUiThread(() -> {
            if (activity != null && activity.isRunning()) {
                Toaster.showMessage(activity, activity.getString(Str.invite_accepted));
                section.section.fetchNew();
            }
        });
    }

    @Override
    public void onFailure(String error) {
        section.manager.runOnUiThread(() -> {
            if (activity != null && activity.isRunning()) {
                Toaster.showMessage(activity, activity.getString(Str.invite_failed));
            }
        });
    }
}
