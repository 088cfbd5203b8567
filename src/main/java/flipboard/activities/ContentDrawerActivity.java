/*
 * Screen where the user picks sections; openContentDrawer starts it from any activity with a plain
 * intent and no extras.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;

/**
 * The content drawer: where the user picks sections to read.
 */
public class ContentDrawerActivity extends FlipboardActivity {
    public static void openContentDrawer(Activity activity) {
        activity.startActivity(new Intent(activity, ContentDrawerActivity.class));
    }
}
