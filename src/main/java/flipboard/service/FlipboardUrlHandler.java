package flipboard.service;

import android.app.Activity;

/**
 * Opens the app's links; a notification starts it with the link as the intent's data.
 */
public class FlipboardUrlHandler extends Activity {
}
