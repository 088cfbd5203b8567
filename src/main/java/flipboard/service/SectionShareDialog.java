/*
 * Builds one plain-text message from a list of sections, each section's title followed by its
 * share link when it has one. The text is handed to the system's app chooser as an ACTION_SEND
 * intent. The first section's title becomes the subject.
 */
package flipboard.service;

import android.content.Intent;

import java.util.List;

import flipboard.activities.FlipboardActivity;
import flipboard.app.Str;

/**
 * Shares sections through the apps the device offers: their titles and links in one text.
 */
public class SectionShareDialog {
    final FlipboardActivity activity;
    final List<Section> sections;

    public SectionShareDialog(FlipboardActivity activity, List<Section> sections) {
        this.activity = activity;
        this.sections = sections;
    }

    public void show() {
        StringBuilder text = new StringBuilder();
        for (Section section : sections) {
            // A newline goes only between sections, never before the first.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(section.getTitle());
            String url = section.getMeta().shareUrl;
            // A section without a shareUrl contributes only its title.
            if (url != null) {
                text.append(' ').append(url);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // The list must hold at least one section, since get(0) throws on an empty list.
        send.putExtra(Intent.EXTRA_SUBJECT, sections.get(0).getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, activity.getString(Str.share_section_title)));
    }
}
