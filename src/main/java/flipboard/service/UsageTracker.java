/*
 * Sends a "view" usage event carrying the given name each time a view is reported as shown.
 */
package flipboard.service;

import android.view.View;

import flipboard.io.UsageEvent;

/**
 * Tells the server's usage log what the user was shown.
 */
public class UsageTracker {
    /**
     * Shared instance; the class keeps no state, so every caller can use this one.
     */
    public static final UsageTracker instance = new UsageTracker();

    /**
     * Records that the view called name was shown.
     */
    public void trackView(View view, String name) {
        UsageEvent event = new UsageEvent("view");
        event.put("id", name);
        event.send();
    }
}
