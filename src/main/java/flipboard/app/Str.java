/*
 * Constants that copy string ids under R.string into fields with the same names. Code passes them
 * to Context.getString, adding format arguments for the _format entries and for the others that
 * the code formats.
 */
package flipboard.app;

/**
 * Holder for the app's resources that the code names (one line each).
 */
public final class Str {
    public static final int delete_magazine_title = R.string.delete_magazine_title;
    public static final int delete_magazine_message_format = R.string.delete_magazine_message_format;
    public static final int cancel_button = R.string.cancel_button;
    public static final int delete_button = R.string.delete_button;
    /**
     * Error texts for a missing network and for failed shares, with a separate text for shares
     * tried while offline.
     */
    public static final int no_network_message = R.string.no_network_message;
    public static final int share_failed_offline_message = R.string.share_failed_offline_message;
    public static final int share_failed_message = R.string.share_failed_message;
    public static final int notification_title = R.string.notification_title;
    public static final int first_run_reminder_title = R.string.first_run_reminder_title;
    public static final int first_run_reminder_message = R.string.first_run_reminder_message;
    public static final int survey_notification_title = R.string.survey_notification_title;
    public static final int survey_notification_message = R.string.survey_notification_message;
    /**
     * The _format entries are format strings. Each caller must pass at least as many arguments as
     * the string has placeholders, or formatting throws.
     */
    public static final int added_by_label_format = R.string.added_by_label_format;
    public static final int added_to_label_format = R.string.added_to_label_format;
    public static final int by_label_format = R.string.by_label_format;
    public static final int flag_inappropriate = R.string.flag_inappropriate;
    /**
     * Interstitial.setItem formats this with PaywallUtil.FREE_VIEWS first and the item's title
     * second, so its placeholders take those two values in that order.
     */
    public static final int interstitial_message = R.string.interstitial_message;
    public static final int item_menu_action = R.string.item_menu_action;
    public static final int share_comment_title = R.string.share_comment_title;
    public static final int image_menu_action = R.string.image_menu_action;
    /**
     * ItemLabelFormatter.getLikeLabel formats this with the service's name.
     */
    public static final int like_label = R.string.like_label;
    public static final int share_item_title = R.string.share_item_title;
    public static final int ok = R.string.ok;
    public static final int share_error = R.string.share_error;
    public static final int invite_title = R.string.invite_title;
    public static final int invite_message = R.string.invite_message;
    public static final int share_section_title = R.string.share_section_title;
    /**
     * Audio errors also have an offline variant.
     */
    public static final int audio_error = R.string.audio_error;
    public static final int audio_error_offline = R.string.audio_error_offline;
    public static final int contributors_title = R.string.contributors_title;
    public static final int added_to_magazine = R.string.added_to_magazine;
    public static final int learn_more_title = R.string.learn_more_title;
    public static final int learn_more_text = R.string.learn_more_text;
    public static final int profile_empty_message = R.string.profile_empty_message;
    /**
     * These are button captions. Id has view ids with the same two names, and both are plain ints,
     * so passing one where the other belongs still compiles.
     */
    public static final int like_button = R.string.like_button;
    public static final int share_button = R.string.share_button;
    public static final int item_details = R.string.item_details;
}
