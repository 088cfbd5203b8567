package flipboard.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities.
 */
public class FlipboardActivity extends FragmentActivity {
}
