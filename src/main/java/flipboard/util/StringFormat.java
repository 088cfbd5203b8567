/*
 * Wraps String.format so that text passed without arguments comes back unchanged.
 */
package flipboard.util;

/**
 * Formats text with String.format patterns.
 */
public final class StringFormat {
    private StringFormat() {
    }

    /**
     * With no args, format is plain text (such as a service name), not a pattern.
     */
    public static String format(String format, Object... args) {
        // Example: format("100%") returns "100%", where String.format would throw on the dangling
        // percent sign.
        return args.length == 0 ? format : String.format(format, args);
    }
}
