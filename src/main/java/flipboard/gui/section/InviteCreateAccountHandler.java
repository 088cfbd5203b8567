/*
 * Handles the OK button of the invite dialog by starting account creation for the invite. The
 * invite travels in its toString() form under "extra_invite", and request code 7737 marks the
 * result that comes back to the fragment.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.DialogCallbacks;
import flipboard.model.ContributorInvite;

final class InviteCreateAccountHandler extends DialogCallbacks {
    final AcceptInvitePoster parent;
    final FlipboardActivity activity;
    final ContributorInvite data;

    InviteCreateAccountHandler(AcceptInvitePoster parent, FlipboardActivity activity, ContributorInvite invite) {
        super();
        this.parent = parent;
        this.activity = activity;
        data = invite;
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        Intent intent = new Intent(activity, CreateAccountActivity.class);
        intent.putExtra("extra_invite", data.toString());
        parent.parent.fragment.startActivityForResult(intent, 7737);
    }
}
