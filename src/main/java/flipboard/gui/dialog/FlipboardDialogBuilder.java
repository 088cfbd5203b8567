/*
 * Setters only store values in fields, and onCreateDialog reads them once to build an AlertDialog,
 * so a setting made after the dialog was created does not show. Each click handler reads the
 * listener field when it fires, so a listener set after creation is still reached. A null listener
 * makes clicks and choices do nothing beyond the framework's own handling.
 */
package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

/**
 * A plain dialog: a title, a message or a list of choices, and up to two buttons. Clicks and
 * choices go to the listener.
 */
public class FlipboardDialogBuilder extends BaseDialogFragment {
    /**
     * Resource ids use 0 to mean unset, and the String fields use null.
     */
    int titleId;
    int messageId;
    String title;
    String message;
    int positiveButton;
    int negativeButton;
    String[] items;

    public void setTitle(int title) {
        titleId = title;
    }

    public void setMessage(int message) {
        messageId = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButton(int text) {
        positiveButton = text;
    }

    public void setNegativeButton(int text) {
        negativeButton = text;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A string set through setTitle(String) wins over a resource id; with both setTitle(id)
        // and setTitle("x") called, "x" shows. The message follows the same rule.
        if (title != null) {
            builder.setTitle(title);
        } else if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (message != null) {
            builder.setMessage(message);
        } else if (messageId != 0) {
            builder.setMessage(messageId);
        }
        if (items != null) {
            // which is the index of the tapped row in items and reaches the listener unchanged as
            // position.
            builder.setItems(items, (d, which) -> {
                if (listener != null) {
                    listener.onItemSelected(this, which);
                }
            });
        }
        // A button is added only when its text id is non-zero, so with neither button setter
        // called the dialog has no buttons and can only be cancelled, which still reaches
        // onNegativeClick through BaseDialogFragment.
        if (positiveButton != 0) {
            builder.setPositiveButton(positiveButton, (d, which) -> {
                if (listener != null) {
                    listener.onPositiveClick(this);
                }
            });
        }
        if (negativeButton != 0) {
            builder.setNegativeButton(negativeButton, (d, which) -> {
                if (listener != null) {
                    listener.onNegativeClick(this);
                }
            });
        }
        return builder.create();
    }
}
