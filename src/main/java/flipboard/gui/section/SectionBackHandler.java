package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogCallbacks;

final class SectionBackHandler extends DialogCallbacks {

    final SectionFragment section;

    SectionBackHandler(SectionFragment sectionfragment) {
        super();
        section = sectionfragment;
    }

    @Override
    public final void onNegativeClick(DialogFragment dialogfragment) {
        dialogfragment.dismiss();
    }
}
