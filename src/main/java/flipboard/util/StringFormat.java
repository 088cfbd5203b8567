package flipboard.util;

/**
 * Formats text with String.format patterns.
 */
public final class StringFormat {
    private StringFormat() {
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
