/*
 * Constants copied from R.anim; each value is the resource id itself.
 */
package flipboard.app;

/**
 * Holder for the app's resources that the code names (one line each).
 */
public final class Anim {
    public static final int detail_image_exit = R.anim.detail_image_exit;
    public static final int toc_enter = R.anim.toc_enter;
    public static final int detail_exit = R.anim.detail_exit;
}
