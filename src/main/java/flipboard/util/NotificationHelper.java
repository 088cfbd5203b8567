/*
 * Posts and cancels system notifications for URL notifications, picture notifications, the
 * first-run reminder and a survey. URL and picture notifications open the URL handler with the
 * message as data. They use nextNotificationId as both notification id and pending-intent request
 * code, then increment it, so each notification stays separate. The reminder and survey use fixed
 * ids so their cancel methods can find them, and the survey also schedules a cancel alarm. Images
 * are fetched synchronously through PendingImage and scaled before display.
 */
package flipboard.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import flipboard.activities.FirstRunActivity;
import flipboard.app.Drawable2;
import flipboard.app.FlipboardApplication;
import flipboard.app.Str;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.FlipboardManager;

/**
 * Notifies the user about various things.
 */
public final class NotificationHelper {
    public static final DisplayFormats log = DisplayFormats.forName("notification");
    /**
     * Incremented after each URL or picture notification. With FLAG_CANCEL_CURRENT, a reused
     * request code with a matching intent would cancel the earlier notification's pending intent,
     * so a fresh value keeps each one working.
     */
    public static int nextNotificationId = 0;
    /**
     * Fixed so a new survey notification replaces the previous one and cancelSurveyNotification
     * targets the same id.
     */
    private static int surveyNotificationId = 753035;

    @SuppressWarnings("deprecation")
    public static void showNotification(Context context, String title, String message, String imageUrl, Bundle usage,
            long secondsSince1970) {
        Intent intent = new Intent(context, FlipboardUrlHandler.class);
        intent.putExtra("extra_notification_usage", usage);
        if (message != null) {
            // The message is parsed as a URI and becomes the data the URL handler opens.
            intent.setData(Uri.parse(message));
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, nextNotificationId, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);

        String name = context.getString(Str.notification_title);
        PendingImage image = null;
        if (imageUrl != null) {
            image = new PendingImage(imageUrl);
        }

        // Can block this thread for up to 30 seconds while the image loads; it returns null when
        // there is no image URL or the wait does not succeed.
        Bitmap largeIconBitmap = loadScaledBitmap(image, 300, 300);

        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(Drawable2.ic_stat_notify_icon);
        builder.setLargeIcon(largeIconBitmap);
        // Converts seconds to milliseconds, e.g. 1,500 seconds become 1,500,000 ms; zero or a
        // negative value stamps the notification with the current time.
        builder.setWhen(secondsSince1970 > 0 ? secondsSince1970 * 1000 : System.currentTimeMillis());
        builder.setContentTitle(name);
        builder.setContentText(title);
        // Constructing the style with the builder attaches it, so the full title shows when the
        // notification is expanded.
        new Notification.BigTextStyle(builder).bigText(title);
        builder.setTicker(title);

        NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();

        // The notification should go away when the user presses it,
        // so we simply set the auto-cancel flag directly.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(nextNotificationId, notification);
        nextNotificationId++;
    }

    @SuppressWarnings("deprecation")
    public static void showBigPictureNotification(Context context, String title, String message, String imageUrl,
            Bundle usage, long secondsSince1970) {
        Intent intent = new Intent(context, FlipboardUrlHandler.class);
        intent.putExtra("extra_notification_usage", usage);
        if (message != null) {
            intent.setData(Uri.parse(message));
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, nextNotificationId, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);

        String name = context.getString(Str.notification_title);
        PendingImage image = null;
        if (imageUrl != null) {
            image = new PendingImage(imageUrl);
        }

        Bitmap bigPictureBitmap = loadScaledBitmap(image, 768, 380);

        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(Drawable2.ic_stat_notify_icon);
        builder.setWhen(secondsSince1970 > 0 ? secondsSince1970 * 1000 : System.currentTimeMillis());
        builder.setContentTitle(name);
        builder.setContentText(title);
        // Without a loaded picture, the notification is posted with the default style.
        if (bigPictureBitmap != null) {
            Notification.BigPictureStyle notificationStyle = new Notification.BigPictureStyle(builder);
            notificationStyle.bigPicture(bigPictureBitmap);
            notificationStyle.setBigContentTitle(title);
        }
        builder.setTicker(title);

        NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();

        // The notification should go away when the user presses it,
        // so we simply set the auto-cancel flag directly.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(nextNotificationId, notification);
        nextNotificationId++;
    }

    /**
     * Scales only when either side reaches its requested size, dividing both sides by the smaller
     * of the two ratios so the aspect ratio holds. For example, 1200x600 against 300x300 gives
     * ratios 4 and 2, so the scale is 2 and the bitmap becomes 600x300. Smaller images are used as
     * they are.
     */
    private static Bitmap loadScaledBitmap(PendingImage image, float requestedWidth, float requestedHeight) {
        Bitmap bitmap = null;
        if (image != null && image.waitForImage(30000)) {
            flipboard.io.BitmapHolder bmp = image.loadBitmap();
            if (bmp.getHeight() >= requestedHeight || bmp.getWidth() >= requestedWidth) {
                float scale = Math.min((float) bmp.getWidth() / requestedWidth, (float) bmp.getHeight()
                                / requestedHeight);
                bitmap = bmp.getScaledBitmap((int) (bmp.getWidth() / scale),
                                (int) (bmp.getHeight() / scale), false);
            } else {
                bitmap = bmp.getBitmap();
            }
        }
        return bitmap;
    }

    @SuppressWarnings("deprecation")
    public static void showFirstRunReminder(Context context) {
        Resources res = context.getResources();
        String title = res.getString(Str.first_run_reminder_title);
        String message = res.getString(Str.first_run_reminder_message);
        int icon = Drawable2.first_run_reminder_picture;
        // Shared with cancelFirstRunReminder, and also used as the pending-intent request code.
        int id = 339276;

        Intent intent = new Intent(context, FirstRunActivity.class);
        // Opens the first-run flow at start page 1, with a boolean extra for reminder usage.
        intent.putExtra("extra_first_run_start_page", 1);
        intent.putExtra("extra_submit_reminder_notification_usage", true);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(Drawable2.ic_stat_notify_icon);
        builder.setContentTitle(message);
        builder.setContentText(title);
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        builder.setAutoCancel(true);
        Notification.BigPictureStyle notificationStyle = new Notification.BigPictureStyle(builder);
        // The cast requires the resource to be a bitmap drawable; any other drawable type throws
        // ClassCastException.
        notificationStyle.bigPicture(((BitmapDrawable) res.getDrawable(icon)).getBitmap());
        notificationStyle.setBigContentTitle(title);
        builder.setTicker(title);

        NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(id, notification);
    }

    public static void cancelFirstRunReminder(Context context) {
        ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(339276);
    }

    @SuppressWarnings("deprecation")
    public static void showSurveyNotification(Context context) {
        Resources res = context.getResources();
        String title = res.getString(Str.survey_notification_title);
        String message = res.getString(Str.survey_notification_message);
        // The survey URL comes from the current config and opens in whatever app handles a view
        // intent for it.
        String url = FlipboardManager.instance.getConfig().surveyUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PendingIntent contentIntent = PendingIntent.getActivity(context, surveyNotificationId, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(Drawable2.ic_stat_notify_icon);
        builder.setContentTitle(message);
        builder.setContentText(title);
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        new Notification.BigTextStyle(builder).bigText(title);
        // The ticker joins message and title on two lines.
        builder.setTicker(StringFormat.format("%s\n%s", message, title));

        NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(surveyNotificationId, notification);

        // Cancel this later if it's still around
        Intent alarmIntent = new Intent(FlipboardApplication.instance, FirstRunActivity.AlarmReceiver.class);
        // The alarm broadcasts to the first-run alarm receiver with the survey-cancel action as
        // its extra.
        alarmIntent.putExtra("extra_alarm_action", "alarm_action_survey_cancel");
        // A fixed request code with FLAG_CANCEL_CURRENT cancels any earlier pending intent for
        // this alarm before creating the new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(FlipboardApplication.instance,
                270101, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) FlipboardApplication.instance
                .getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device; 30 * 60 * 1000 =
        // 1,800,000 ms, which is thirty minutes after posting.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 30 * 60 * 1000,
                pendingIntent);
    }

    /**
     * Removes the survey notification by its fixed id; this does nothing if it is already gone.
     */
    public static void cancelSurveyNotification(Context context) {
        ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(surveyNotificationId);
    }
}
