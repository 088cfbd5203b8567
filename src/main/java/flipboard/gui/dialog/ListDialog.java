package flipboard.gui.dialog;

/**
 * A dialog that offers a list of choices (setItems); the chosen index goes to the listener.
 */
public class ListDialog extends FlipboardDialogBuilder {
}
