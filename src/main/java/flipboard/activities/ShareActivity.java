/*
 * Share screen with a static starter that puts the magazine's remote id and title, and the
 * section's remote id, into the intent.
 */
package flipboard.activities;

import android.content.Intent;

import flipboard.model.Magazine;
import flipboard.service.Section;
import flipboard.util.DisplayFormats;

/**
 * The share screen: shares a magazine, named in its "magazine" and "magazine_title" extras.
 */
public class ShareActivity extends FlipboardActivity {
    public static final DisplayFormats log = DisplayFormats.forName("share");

    /**
     * Both magazine and section must be non-null, since their fields are read while the intent is
     * built.
     */
    public static void shareMagazine(FlipboardActivity activity, Magazine magazine, Section section) {
        activity.startActivity(new Intent(activity, ShareActivity.class)
                .putExtra("magazine", magazine.remoteId)
                .putExtra("magazine_title", magazine.title)
                .putExtra("sid", section.getMeta().remoteId));
    }
}
