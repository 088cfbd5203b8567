package flipboard.gui.dialog;

/**
 * A question with a title, a message and up to two buttons, whose clicks go to the listener.
 */
public class ConfirmDialog extends FlipboardDialogBuilder {
}
