/*
 * Gives every dialog subclass one shared listener field and sends cancellation to it, so button
 * presses, list choices and cancels all arrive through a single DialogCallbacks object.
 */
package flipboard.gui.dialog;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs: holds the listener that hears its buttons and choices. Cancelling
 * (back or outside touch) counts as the negative button.
 */
public class BaseDialogFragment extends DialogFragment {
    protected DialogCallbacks listener;

    public void setListener(DialogCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // super runs first; with no listener set, cancelling does only the framework's work, and a
        // listener cannot tell a cancel from a negative button press.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onNegativeClick(this);
        }
    }
}
