package flipboard.activities;

/**
 * The screen that writes a post to a section ("extra_section_id"). Only started by class here.
 */
public class ComposeActivity extends FlipboardActivity {
}
