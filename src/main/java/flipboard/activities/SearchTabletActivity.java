package flipboard.activities;

/**
 * The search screen, opened from a section ("extra_origin_section_id"). Only started by class here.
 */
public class SearchTabletActivity extends FlipboardActivity {
}
