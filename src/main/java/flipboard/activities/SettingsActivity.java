package flipboard.activities;

/**
 * The settings screen; holds the defaults of the settings that others read.
 */
public class SettingsActivity extends FlipboardActivity {
    /**
     * Whether ads show while the "enable_ads" setting is unset.
     */
    public static boolean adsEnabledByDefault = true;
    /**
     * The franchise picked in the debug settings: the section screen then lays every page out with
     * it. Null for the normal choice.
     */
    public static flipboard.model.Franchise activeFranchise;
}
