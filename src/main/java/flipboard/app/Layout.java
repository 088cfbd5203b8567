/*
 * Constants that copy layout ids under R.layout into fields with the same names, so the app's
 * pages and rows can be inflated by name.
 */
package flipboard.app;

/**
 * Holder for the app's resources that the code names (one line each).
 */
public final class Layout {
    public static final int attribution = R.layout.attribution;
    public static final int attribution_phone = R.layout.attribution_phone;
    public static final int attribution_small = R.layout.attribution_small;
    public static final int post_item_tablet = R.layout.post_item_tablet;
    public static final int scrubber = R.layout.scrubber;
    /**
     * The layouts of the RoadBlock and Interstitial pages. The interstitial layout must hold the
     * two views that Interstitial.setItem looks up.
     */
    public static final int roadblock = R.layout.roadblock;
    public static final int interstitial = R.layout.interstitial;
    public static final int image_detail_tablet = R.layout.image_detail_tablet;
    public static final int video_detail_tablet = R.layout.video_detail_tablet;
    public static final int ad_image_item_tablet = R.layout.ad_image_item_tablet;
}
