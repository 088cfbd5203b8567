/*
 * Wraps Toast.makeText: show and showMessage use the short duration, and showError uses the long
 * one. As with any Toast, callers must be on a thread with a Looper, normally the main thread.
 */
package flipboard.gui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages as toasts.
 */
public class Toaster {
    final Context context;

    public Toaster(Context context) {
        this.context = context;
    }

    public void show(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        new Toaster(context).show(message);
    }

    /**
     * Shows that something failed, for longer than a plain message.
     */
    public static void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
