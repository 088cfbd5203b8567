package flipboard.activities;

/**
 * The table of contents: the screen the widget's items lead back to. Only started by class.
 */
public class TOCActivity extends FlipboardActivity {
}
