package flipboard.gui.section;

import flipboard.gui.dialog.DialogCallbacks;

final class SectionBackHandler extends DialogCallbacks {

    final SectionFragment section;

    SectionBackHandler(SectionFragment sectionfragment) {
        super();
        section = sectionfragment;
    }

    @Override
    public final void onNegativeClick(android.support.v4.app.d dialogfragment) {
        dialogfragment.a();
    }
}
