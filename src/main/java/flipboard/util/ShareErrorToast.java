/*
 * Runnable, posted to the UI thread, that toasts a share failure. It chooses the offline message
 * when the network is down at the moment it runs, and the general failure message otherwise.
 */
package flipboard.util;

import android.content.Context;

import flipboard.app.Str;
import flipboard.gui.Toaster;
import flipboard.io.NetworkManager;

final class ShareErrorToast implements Runnable {
    final ShareTargetCallback owner;
    final Context context;

    ShareErrorToast(ShareTargetCallback owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        String message;
        if (!NetworkManager.instance.isConnected()) {
            message = context.getString(Str.share_failed_offline_message);
        } else {
            message = context.getString(Str.share_failed_message);
        }
        new Toaster(context).show(message);
    }
}
