/*
 * On the dialog's negative button, saves the manager's current invite state back through the
 * manager and then refreshes the section.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogCallbacks;

final class SectionRefreshHandler extends DialogCallbacks {
    final SectionFragment fragment;

    SectionRefreshHandler(SectionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onNegativeClick(DialogFragment dialog) {
        fragment.manager.saveInviteState(fragment.manager.getInviteState());
        fragment.refreshSection();
    }
}
