package flipboard.util;

/**
 * Small Android helpers the app shares.
 */
public final class AndroidUtil {
}
