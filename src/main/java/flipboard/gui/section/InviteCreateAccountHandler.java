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

    InviteCreateAccountHandler(AcceptInvitePoster acceptinviteposter, FlipboardActivity flipboardactivity, ContributorInvite invite) {
        super();
        parent = acceptinviteposter;
        activity = flipboardactivity;
        data = invite;
    }

    @Override
    public final void onPositiveClick(DialogFragment dialogfragment) {
        Intent intent = new Intent(activity, CreateAccountActivity.class);
        intent.putExtra("extra_invite", data.toString());
        parent.parent.section.startActivityForResult(intent, 7737);
    }
}
