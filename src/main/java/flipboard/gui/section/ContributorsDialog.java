/*
 * Builds a plain list from the section's contributors, using the display name and falling back to
 * the username, with no action on row taps. Every dismissal, by OK or otherwise, calls the
 * listener. The section must be set before the dialog is created; the listener is optional.
 */
package flipboard.gui.section;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.Str;
import flipboard.model.Author;
import flipboard.service.Section;

/**
 * Lists the contributors of a shared section. When it closes, the listener refreshes the page
 * that shows them.
 */
public class ContributorsDialog extends DialogFragment {
    Section section;
    RefreshListener listener;

    public void setSection(Section section) {
        this.section = section;
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> names = new ArrayList<String>();
        for (Author contributor : section.contributors) {
            names.add(contributor.displayName != null ? contributor.displayName : contributor.username);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(Str.contributors_title)
                .setItems(names.toArray(new String[0]), null)
                .setPositiveButton(Str.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base class's dismiss handling runs before the refresh.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onRefresh();
        }
    }
}
