/*
 * First-run screen, with a nested receiver for the app's alarm broadcasts.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flipboard.util.NotificationHelper;

/**
 * The first-run flow.
 */
public class FirstRunActivity extends FlipboardActivity {

    /**
     * Receives the app's alarms; "alarm_action_survey_cancel" cancels the survey notification.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Because the comparison starts from the constant, an intent without the extra is
            // ignored rather than failing; any other action does nothing.
            if ("alarm_action_survey_cancel".equals(intent.getStringExtra("extra_alarm_action"))) {
                NotificationHelper.cancelSurveyNotification(context);
            }
        }
    }
}
