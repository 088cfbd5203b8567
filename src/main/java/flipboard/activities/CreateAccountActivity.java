package flipboard.activities;

/**
 * The account creation screen; started for a result with the invite to accept ("extra_invite").
 */
public class CreateAccountActivity extends FlipboardActivity {
}
