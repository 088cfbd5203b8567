/*
 * Constants that copy drawable ids under R.drawable into fields with the same names, for code that
 * names them through Drawable2.
 */
package flipboard.app;

/**
 * Holder for the app's resources that the code names (one line each).
 */
public final class Drawable2 {
    public static final int ic_stat_notify_icon = R.drawable.ic_stat_notify_icon;
    public static final int first_run_reminder_picture = R.drawable.first_run_reminder_picture;
    public static final int avatar_placeholder = R.drawable.avatar_placeholder;
    public static final int scrubber_segment = R.drawable.scrubber_segment;
    /**
     * The item action and like icons each have an inverted variant beside the plain one.
     */
    public static final int item_action = R.drawable.item_action;
    public static final int item_action_inverted = R.drawable.item_action_inverted;
    public static final int like_icon = R.drawable.like_icon;
    public static final int like_icon_inverted = R.drawable.like_icon_inverted;
}
