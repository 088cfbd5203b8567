/*
 * Passed to Target.update, so a button knows whether it is the flip button or the author button.
 */
package flipboard.gui.section;

/**
 * The kinds of service buttons in an attribution row.
 */
public enum ButtonType {
    flip, author
}
