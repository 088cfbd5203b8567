/*
 * Robolectric tests of NotificationHelper. Before each test a StubServer is started on a free port
 * from the shared data file, and the prefs' server_url is pointed at it. Each test then calls
 * NotificationHelper's static methods and checks what was recorded: the notifications posted to
 * the shadow NotificationManager, the intents saved inside their PendingIntents, and the alarms on
 * the shadow AlarmManager. The server is stopped after every test.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import flipboard.activities.FirstRunActivity;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    /**
     * Set afresh by startServer before each test, so no test sees another's server or manager.
     */
    StubServer server;
    Context context;
    NotificationManager manager;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and getBaseUrl reports the port actually bound.
        server = new StubServer(new File("stubs/data/server.json"), 0).start();
        // commit writes synchronously, so the new server_url is in place before the test body
        // calls NotificationHelper.
        FlipboardManager.instance.prefs.edit().putString("server_url", server.getBaseUrl()).commit();
        context = RuntimeEnvironment.getApplication();
        // The shadow of this manager keeps every notification posted through it, which is what the
        // tests inspect.
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A PendingIntent cannot be opened on its own, but its Robolectric shadow keeps the Intent it
     * was built from, so tests can compare its component and data.
     */
    static Intent intentOf(PendingIntent pending) {
        return shadowOf(pending).getSavedIntent();
    }

    @Test
    @Config(qualifiers = "xxxhdpi") // so that the platform keeps the big picture's size
    public void imageNotificationsOpenTheMessageWithTheScaledImage() {
        String image = server.getBaseUrl() + "/images/blue-900x600.png";
        // The last argument is in seconds: 1500000000 here becomes the notification's when of
        // 1500000000000 ms, as checked below.
        NotificationHelper.showNotification(context, "Title", "flipboard://item/1", image, null, 1500000000L);
        NotificationHelper.showBigPictureNotification(context, "Big", "flipboard://item/2", image, null, 0);
        // The test treats the first entry as the plain notification and the second as the big
        // picture.
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        Notification plain = shown.get(0);
        assertEquals(1500000000000L, plain.when);
        assertEquals(FlipboardUrlHandler.class.getName(), intentOf(plain.contentIntent).getComponent().getClassName());
        assertEquals("flipboard://item/1", intentOf(plain.contentIntent).getDataString());
        // Started, the handler hands the link on and finishes; with no link it only finishes.
        FlipboardUrlHandler handler = Robolectric.buildActivity(FlipboardUrlHandler.class, intentOf(plain.contentIntent)).create().get();
        // Gives the intent the handler started during create, or null if it started none.
        Intent opened = shadowOf(handler).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " flipboard://item/1", opened.getAction() + " " + opened.getDataString());
        assertTrue(handler.isFinishing());
        handler = Robolectric.buildActivity(FlipboardUrlHandler.class).create().get();
        // Built with no intent, and so no link, the handler must finish without starting anything.
        assertTrue(handler.isFinishing() && shadowOf(handler).getNextStartedActivity() == null);
        Bitmap icon = plain.getLargeIcon().getBitmap();
        // Checks the 3:2 shape of the 900x600 source whatever size the icon was scaled to, using
        // whole numbers so no division rounds. For example, 192x128 gives 384 on both sides.
        assertEquals(3 * icon.getHeight(), 2 * icon.getWidth());
        Bitmap picture = Notification.BigPictureStyle.getPictureIcon(shown.get(1).extras).getBitmap();
        // 900x600 scaled to a width of 768 keeps 3:2, so the height is 768 * 600 / 900 = 512.
        assertEquals(768, picture.getWidth());
        assertEquals(512, picture.getHeight());
        assertEquals("flipboard://item/2", intentOf(shown.get(1).contentIntent).getDataString());
    }

    @Test
    public void firstRunReminderShowsAndCancels() {
        NotificationHelper.showFirstRunReminder(context);
        // The reminder is looked up by the id it is posted under; a different id would give null
        // and fail the next line.
        Notification reminder = shadowOf(manager).getNotification(339276);
        Intent intent = intentOf(reminder.contentIntent);
        assertEquals(FirstRunActivity.class.getName(), intent.getComponent().getClassName());
        // Uses 0 as the default, so a missing extra fails as surely as a wrong value.
        assertEquals(1, intent.getIntExtra("extra_first_run_start_page", 0));
        NotificationHelper.cancelFirstRunReminder(context);
        // size counts every notification still shown, so 0 means the cancel removed the reminder
        // and left nothing behind.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void surveyOpensTheConfigUrlAndItsAlarmCancelsIt() {
        NotificationHelper.showSurveyNotification(context);
        assertEquals(1, shadowOf(manager).size());
        Notification survey = shadowOf(manager).getAllNotifications().get(0);
        // The survey address must arrive as the data of the intent the notification opens.
        assertEquals("https://survey.example.com/reader", intentOf(survey.contentIntent).getDataString());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm must be set in elapsed-realtime terms for 30 minutes from now, with up to one
        // second of slack. For example, at an elapsed time of 10000 ms the trigger must be close
        // to 1810000 ms.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime() - 30 * 60 * 1000) < 1000);
        Intent fired = intentOf(alarm.operation);
        assertEquals(FirstRunActivity.AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // Delivers the alarm's intent by hand, as the alarm would when it fires.
        new FirstRunActivity.AlarmReceiver().onReceive(context, fired);
        assertEquals(0, shadowOf(manager).size());
    }
}
