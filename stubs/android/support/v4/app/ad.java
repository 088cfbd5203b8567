package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * STAND-IN for the support library's notification builder, which support-v4 r7 lacks: hands each
 * call on to the platform's Notification.Builder under the short names that the app calls.
 */
@SuppressWarnings("deprecation")
public class ad {
    final Notification.Builder builder;

    public ad(Context context) {
        builder = new Notification.Builder(context);
    }

    /** The intent that a tap on the notification sends. */
    public ad a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** The small icon. */
    public ad a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** The large icon; null for none. */
    public ad a(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    /** The time shown, in ms since 1970. */
    public ad a(long when) {
        builder.setWhen(when);
        return this;
    }

    /** The title. */
    public ad a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** The text. */
    public ad b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** The ticker text. */
    public ad c(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /** The sound. */
    public ad a(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    /** Goes away when tapped. */
    public ad a() {
        builder.setAutoCancel(true);
        return this;
    }

    /** Alerts with the default lights and vibration. */
    public ad b() {
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        return this;
    }

    /** Builds the notification. */
    public Notification c() {
        return builder.build();
    }
}
