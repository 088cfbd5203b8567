package flipboard.gui.section;

import flipboard.gui.dialog.DialogCallbacks;

final class SectionRefreshHandler extends DialogCallbacks {
    final SectionFragment section;

    SectionRefreshHandler(SectionFragment sectionfragment) {
        super();
        section = sectionfragment;
    }

    @Override
    public final void onNegativeClick(android.support.v4.app.d dialogfragment) {
        // The current invite state is saved before the section reloads.
        section.manager.saveInviteState(section.manager.getInviteState());
        section.reloadSection();
    }
}
