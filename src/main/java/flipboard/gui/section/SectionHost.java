/*
 * Builds its content in code as a centered vertical column of three children: the title, the fixed
 * empty-profile note, and the learn-more button, whose click handler receives this view.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.Str;
import flipboard.service.Section;

/**
 * The overlay shown over an empty profile feed: the profile's title, a note that it has nothing
 * yet, and a button that opens the learn-more light box.
 */
public class SectionHost extends LinearLayout {
    final TextView title;

    public SectionHost(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        title = new TextView(context);
        addView(title);
        TextView note = new TextView(context);
        note.setText(Str.profile_empty_message);
        addView(note);
        Button learnMore = new Button(context);
        learnMore.setText(Str.learn_more_title);
        learnMore.setOnClickListener(new LearnMoreClickListener(this));
        addView(learnMore);
    }

    public void setSection(Section section) {
        // Only the title depends on the section; the note and the button text are fixed at
        // construction.
        title.setText(section.getTitle());
    }
}
