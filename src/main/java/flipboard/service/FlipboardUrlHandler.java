/*
 * Trampoline activity: it passes the launching intent's data to AndroidUtil.openUrl, then closes
 * at once.
 */
package flipboard.service;

import android.app.Activity;
import android.os.Bundle;

import flipboard.util.AndroidUtil;

/**
 * Opens the app's links; a notification starts it with the link as the intent's data. It hands the
 * link on (ACTION_VIEW) and finishes.
 */
public class FlipboardUrlHandler extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no data it only finishes; finish runs in both cases, so the activity closes right
        // after it is created.
        if (getIntent().getData() != null) {
            AndroidUtil.openUrl(this, getIntent().getDataString());
        }
        finish();
    }
}
