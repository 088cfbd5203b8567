/*
 * Dialog listener for the delete-magazine confirmation. On the positive button it runs the base
 * handling, starts deleting the magazine by its key and, when the activity reports being a
 * magazine screen, finishes that activity.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.DialogCallbacks;

final class DeleteMagazineDialogListener extends DialogCallbacks {
    final String magazineKey;
    final FlipboardActivity activity;

    DeleteMagazineDialogListener(FlipboardActivity activity, String magazineKey) {
        this.activity = activity;
        this.magazineKey = magazineKey;
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        super.onPositiveClick(dialog);
        MagazineActions.deleteMagazine(magazineKey);
        if (this.activity.isMagazineScreen()) {
            this.activity.finish();
        }
    }
}
