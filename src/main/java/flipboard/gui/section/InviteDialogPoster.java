/*
 * Shows the prepared invite dialog on the UI thread through the activity's support fragment
 * manager, under the tag "create_for_invite", after AcceptInvitePoster has set its text, buttons
 * and listener.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FlipboardDialogBuilder;

final class InviteDialogPoster implements Runnable {
    final AcceptInvitePoster parent;
    final FlipboardDialogBuilder dialog;
    final FlipboardActivity activity;

    InviteDialogPoster(AcceptInvitePoster parent, FlipboardDialogBuilder dialog, FlipboardActivity activity) {
        this.parent = parent;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void run() {
        dialog.show(activity.getSupportFragmentManager(), "create_for_invite");
    }
}
