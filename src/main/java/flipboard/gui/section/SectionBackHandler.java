/*
 * Dialog callbacks that only dismiss the dialog when its negative button is pressed; every other
 * button keeps DialogCallbacks' behavior.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogCallbacks;

final class SectionBackHandler extends DialogCallbacks {

    final SectionFragment fragment;

    SectionBackHandler(SectionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }
}
