/*
 * Acts on an accepted contributor invite on the UI thread, choosing a path by the manager's invite
 * state. If first run is not done, it turns off the first-launch smartlink message and restarts
 * into the first-run screen, asking that screen to show the invite dialog. If an account is still
 * needed, it builds an OK/cancel dialog whose OK opens account creation, and posts it for display.
 * Otherwise the fragment shows the invite itself.
 */
package flipboard.gui.section;

import android.content.Intent;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.Str;
import flipboard.gui.dialog.FlipboardDialogBuilder;
import flipboard.model.ContributorInvite;
import flipboard.service.FlipboardManager;
import flipboard.service.InviteState;
import flipboard.util.AndroidUtil;

final class AcceptInvitePoster implements Runnable {
    final SectionUpdateListener parent;
    final Object data;

    AcceptInvitePoster(SectionUpdateListener parent, Object data) {
        this.parent = parent;
        this.data = data;
    }

    @Override
    public final void run() {
        // data must be a ContributorInvite.
        ContributorInvite invite = (ContributorInvite) data;
        FlipboardActivity flipboardactivity = (FlipboardActivity) parent.fragment.getActivity();
        // With no attached, running activity there is nothing to start screens or show dialogs
        // from, so the invite is dropped.
        if (flipboardactivity != null && flipboardactivity.isRunning()) {
            InviteState invitestate = parent.fragment.manager.getInviteState();
            if (!invitestate.hasCompletedFirstRun()) {
                AndroidUtil.apply(FlipboardManager.instance.prefs.edit().putBoolean("show_firstlaunch_smartlink_message", false));
                Intent intent = new Intent(flipboardactivity, FirstRunActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("extra_show_invite_dialog", true);
                flipboardactivity.startActivity(intent);
                // Finishing this activity leaves the first-run screen in its place instead of
                // above it.
                flipboardactivity.finish();
            } else if (invitestate.needsAccount()) {
                FlipboardDialogBuilder flipboarddialogbuilder = new FlipboardDialogBuilder();
                flipboarddialogbuilder.setTitle(Str.invite_title);
                flipboarddialogbuilder.setMessage(Str.invite_message);
                flipboarddialogbuilder.setPositiveButton(Str.ok);
                flipboarddialogbuilder.setNegativeButton(Str.cancel_button);
                flipboarddialogbuilder.setListener(new InviteCreateAccountHandler(this, flipboardactivity, invite));
                parent.fragment.manager.runOnUiThread(new InviteDialogPoster(this, flipboarddialogbuilder, flipboardactivity));
            } else {
                parent.fragment.showContributorInvite(invite);
            }
        }
    }
}
