/*
 * Builds a one-button alert from the page's title and text resource ids. setPage must be called
 * before the dialog is created.
 */
package flipboard.gui.hints;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import flipboard.app.Str;

/**
 * A hint shown over the screen: one LightBoxPage, closed with OK.
 */
public class LightBox extends DialogFragment {
    LightBoxPage page;

    public void setPage(LightBoxPage page) {
        this.page = page;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The null listener on OK means the button only closes the dialog.
        return new AlertDialog.Builder(getActivity()).setTitle(page.title).setMessage(page.text).setPositiveButton(Str.ok, null).create();
    }
}
