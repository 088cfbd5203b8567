/*
 * Lets a caller override only the dialog events it needs; each callback receives the dialog that
 * fired, and onItemSelected also receives the index of the chosen row.
 */
package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Hears a dialog's buttons and list choices; each does nothing unless overridden.
 */
public abstract class DialogCallbacks {
    public void onPositiveClick(DialogFragment dialog) {
    }

    public void onNegativeClick(DialogFragment dialog) {
    }

    public void onItemSelected(DialogFragment dialog, int position) {
    }
}
