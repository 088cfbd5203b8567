/*
 * Hook for FlipboardActivity.onBackPressed; returning false lets the default back handling run.
 */
package flipboard.activities;

/**
 * Set on a FlipboardActivity to get its back presses first: a zoomed-out page container zooms back
 * in. Returns true when it used the press.
 */
public interface OnBackPressedListener {
    boolean exitZoomedOut();
}
