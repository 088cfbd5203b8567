/*
 * Constants that copy the view ids under R.id into fields with the same names. The gui classes'
 * findViewById calls pass these, for example in Interstitial and SocialBarTablet.
 */
package flipboard.app;

/**
 * Holder for the app's resources that the code names (one line each).
 */
public final class Id {
    /**
     * Ids of the parts of the attribution rows.
     */
    public static final int attribution_arrow = R.id.attribution_arrow;
    public static final int attribution_date = R.id.attribution_date;
    public static final int attribution_label = R.id.attribution_label;
    public static final int attribution_service_icon = R.id.attribution_service_icon;
    public static final int attribution_tag = R.id.attribution_tag;
    public static final int attribution_title = R.id.attribution_title;
    public static final int avatar_view = R.id.avatar_view;
    public static final int byline = R.id.byline;
    public static final int curator_button = R.id.curator_button;
    public static final int curator_button_overlay = R.id.curator_button_overlay;
    public static final int divider = R.id.divider;
    /**
     * These share names with the Dimen fields for the franchise title and subtitle, but here they
     * are view ids, not sizes.
     */
    public static final int franchise_subtitle = R.id.franchise_subtitle;
    public static final int franchise_title = R.id.franchise_title;
    public static final int image = R.id.image;
    public static final int image_frame = R.id.image_frame;
    public static final int image_overlay = R.id.image_overlay;
    public static final int kicker = R.id.kicker;
    public static final int label = R.id.label;
    public static final int overlay = R.id.overlay;
    /**
     * Ids of the scrubber's parts: the busy spinner, compose button, current and total counts,
     * header and seek bar.
     */
    public static final int scrubber_busy = R.id.scrubber_busy;
    public static final int scrubber_compose = R.id.scrubber_compose;
    public static final int scrubber_current = R.id.scrubber_current;
    public static final int scrubber_header = R.id.scrubber_header;
    public static final int scrubber_seekbar = R.id.scrubber_seekbar;
    public static final int scrubber_total = R.id.scrubber_total;
    public static final int source = R.id.source;
    public static final int subtitle = R.id.subtitle;
    public static final int title = R.id.title;
    /**
     * Ids on the detail pages: the action bar, the social bar and its origin button, the image and
     * the title.
     */
    public static final int detail_action_bar = R.id.detail_action_bar;
    public static final int social_bar = R.id.social_bar;
    public static final int social_bar_origin = R.id.social_bar_origin;
    public static final int detail_image = R.id.detail_image;
    public static final int detail_title = R.id.detail_title;
    /**
     * SocialBarTablet tags both of these buttons with the item and sets the like button's selected
     * state. Str also has string fields named like_button and share_button.
     */
    public static final int like_button = R.id.like_button;
    public static final int share_button = R.id.share_button;
    /**
     * Interstitial.setItem fills these two text views, so the interstitial layout must contain
     * both.
     */
    public static final int interstitial_title = R.id.interstitial_title;
    public static final int interstitial_message = R.id.interstitial_message;
}
