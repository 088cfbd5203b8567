/*
 * Vertical, centred layout built in code. The title is read once from the activity's section when
 * the view is constructed, and start and stop only toggle the spinner's visibility.
 */
package flipboard.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shown while the detail screen waits for its section's first items: a spinner and the section's
 * title.
 */
class SectionLoadingView extends LinearLayout {
    final DetailActivity activity;
    final ProgressBar progress;

    SectionLoadingView(Context context, DetailActivity activity) {
        super(context);
        this.activity = activity;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        // Invisible rather than gone, so starting the spinner does not move the title.
        progress.setVisibility(INVISIBLE);
        addView(progress);
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        // A screen with no section shows an empty title.
        if (activity.currentSection != null) {
            title.setText(activity.currentSection.getTitle());
        }
        addView(title);
    }

    void start() {
        progress.setVisibility(VISIBLE);
    }

    void stop() {
        progress.setVisibility(INVISIBLE);
    }
}
