/*
 * Constants that copy the dimension ids under R.dimen into fields with the same names, so code
 * writes Dimen.x where it would write R.dimen.x. Any dimension the code refers to must have a line
 * here with the matching name, or the reference will not compile.
 */
package flipboard.app;

/**
 * Holder for the app's resources that the code names (one line each).
 */
public final class Dimen {
    public static final int attribution_padding = R.dimen.attribution_padding;
    public static final int attribution_spacing = R.dimen.attribution_spacing;
    /**
     * The franchise title and subtitle each come in a plain and a stacked variant.
     */
    public static final int franchise_subtitle = R.dimen.franchise_subtitle;
    public static final int franchise_subtitle_stacked = R.dimen.franchise_subtitle_stacked;
    public static final int franchise_title = R.dimen.franchise_title;
    public static final int franchise_title_stacked = R.dimen.franchise_title_stacked;
    public static final int grid_spacing = R.dimen.grid_spacing;
    public static final int item_padding = R.dimen.item_padding;
    public static final int spacing = R.dimen.spacing;
    public static final int spacing_wide = R.dimen.spacing_wide;
    public static final int title_size_large = R.dimen.title_size_large;
    public static final int title_size_medium = R.dimen.title_size_medium;
    public static final int title_size_small = R.dimen.title_size_small;
    public static final int title_size_xlarge = R.dimen.title_size_xlarge;
    public static final int title_text_large = R.dimen.title_text_large;
    public static final int title_text_medium = R.dimen.title_text_medium;
    public static final int title_text_small = R.dimen.title_text_small;
}
