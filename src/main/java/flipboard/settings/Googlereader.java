/*
 * Static flags that decide which feed-reader items show and when a page's items are marked read.
 */
package flipboard.settings;

/**
 * The reading settings of feed-reader magazines.
 */
public final class Googlereader {
    /**
     * Show only items not read yet.
     */
    public static boolean show_only_unread;
    /**
     * Mark a page's items read once the user flips past it.
     */
    public static boolean mark_read_after_flip = true;

    /**
     * Private constructor: the class only holds static fields and is never instantiated.
     */
    private Googlereader() {
    }
}
