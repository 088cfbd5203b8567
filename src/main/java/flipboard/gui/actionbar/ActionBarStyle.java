/*
 * FLActionBar.setStyle picks its background colour and button text colour from this.
 */
package flipboard.gui.actionbar;

/**
 * How an FLActionBar is coloured: NORMAL over light pages, INVERTED over photos.
 */
public enum ActionBarStyle {
    NORMAL, INVERTED
}
