/*
 * TOP_RIGHT is the only value, and FLStaticTextView treats every non-null position the same way.
 */
package flipboard.gui;

/**
 * Corner of a text view that an attached area (such as an image beside the text) occupies.
 */
public enum AttachPosition {
    TOP_RIGHT
}
