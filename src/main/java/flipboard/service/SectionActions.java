/*
 * Rebuilds a screen's options menu after its section reloads, skipping screens that are null or
 * finishing.
 */
package flipboard.service;

import flipboard.activities.FlipboardActivity;

/**
 * What a screen does when its section has been fetched again.
 */
public class SectionActions {
    /**
     * The section's state (followed, shared, editable) may have changed: the screen's menu is
     * rebuilt from it.
     */
    public static void onReload(FlipboardActivity activity) {
        // A finishing screen's menu won't be shown again, so rebuilding it is skipped.
        if (activity != null && !activity.isFinishing()) {
            activity.supportInvalidateOptionsMenu();
        }
    }
}
