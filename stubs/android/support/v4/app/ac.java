package android.support.v4.app;

import android.app.Notification;

/**
 * STAND-IN for the support library's big-text notification style, which support-v4 r7 lacks:
 * hands on to the platform's Notification.BigTextStyle of the builder it is made with.
 */
public class ac {
    final Notification.BigTextStyle style;

    @SuppressWarnings("deprecation")
    public ac(ad builder) {
        style = new Notification.BigTextStyle(builder.builder);
    }

    /** The text shown when expanded. */
    public ac a(CharSequence text) {
        style.bigText(text);
        return this;
    }
}
