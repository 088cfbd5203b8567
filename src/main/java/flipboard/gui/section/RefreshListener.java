/*
 * Declares one callback that takes no arguments and returns nothing.
 */
package flipboard.gui.section;

/**
 * Told when what a dialog changed means the page must be refreshed.
 */
public interface RefreshListener {
    void onRefresh();
}
