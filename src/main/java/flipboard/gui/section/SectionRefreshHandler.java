package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogCallbacks;

final class SectionRefreshHandler extends DialogCallbacks {
    final SectionFragment section;

    SectionRefreshHandler(SectionFragment sectionfragment) {
        super();
        section = sectionfragment;
    }

    @Override
    public final void onNegativeClick(DialogFragment dialogfragment) {
        // The current invite state is saved before the section reloads.
        section.manager.saveInviteState(section.manager.getInviteState());
        section.refreshSection();
    }
}
