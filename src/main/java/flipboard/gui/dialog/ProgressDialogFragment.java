/*
 * Builds a framework ProgressDialog from a message id and an indeterminate flag stored before
 * creation; the inherited listener is reached only when the dialog is cancelled.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A progress dialog with a message, shown while the app waits for the server. Cancelling it goes
 * to the listener's negative click.
 */
public class ProgressDialogFragment extends BaseDialogFragment {
    int messageId;
    boolean indeterminate;

    public void setMessage(int message) {
        messageId = message;
    }

    public void setIndeterminate() {
        indeterminate = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Message id 0 leaves the dialog without a message; any other id is resolved to a string
        // through the fragment.
        if (messageId != 0) {
            dialog.setMessage(getString(messageId));
        }
        // indeterminate stays false unless setIndeterminate was called, and nothing here sets it
        // back.
        dialog.setIndeterminate(indeterminate);
        return dialog;
    }
}
