/*
 * On a failed share, dismisses the progress dialog first, so it does not linger even without an
 * activity. Then, if the activity is attached and running, it shows an error dialog with an OK
 * button under the tag "error".
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.Str;
import flipboard.gui.dialog.FlipboardDialogBuilder;

final class ShareErrorPoster implements Runnable {
    final ShareResultHandler parent;

    ShareErrorPoster(ShareResultHandler parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.callback.dismiss();
        FlipboardActivity flipboardactivity = (FlipboardActivity) parent.fragment.getActivity();
        if (flipboardactivity != null && flipboardactivity.isRunning()) {
            FlipboardDialogBuilder flipboarddialogbuilder = new FlipboardDialogBuilder();
            flipboarddialogbuilder.setMessage(Str.share_error);
            flipboarddialogbuilder.setPositiveButton(Str.ok);
            flipboarddialogbuilder.show(flipboardactivity.getSupportFragmentManager(), "error");
        }
    }
}
