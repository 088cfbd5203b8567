/*
 * Constants that alias colour resource ids from R.color; each value is an id to resolve against
 * the resources, not a colour value.
 */
package flipboard.app;

/**
 * Holder for the app's resources that the code names (one line each).
 */
public final class Color {
    /**
     * Resolve through the resources, as in getResources().getColor(Color.divider). The class
     * shares its simple name with android.graphics.Color, so a file using both must qualify one of
     * them.
     */
    public static final int divider = R.color.divider;
    public static final int divider_highlighted = R.color.divider_highlighted;
    public static final int franchise_line = R.color.franchise_line;
    public static final int text_highlighted = R.color.text_highlighted;
    public static final int text_inverted = R.color.text_inverted;
    public static final int text_normal = R.color.text_normal;
    public static final int title_default = R.color.title_default;
    public static final int title_full_bleed = R.color.title_full_bleed;
    public static final int title_over_image = R.color.title_over_image;
    public static final int title_wide = R.color.title_wide;
    public static final int flip_background = R.color.flip_background;
}
