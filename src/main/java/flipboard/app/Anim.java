package flipboard.app;

/**
 * Holder for the app's resources that the code names (one line each).
 */
public final class Anim {
}
