/*
 * Stands in as a page while a section has no pages, built on ItemViewHolder so the pager handles
 * it like any other card. With no group there is no franchise header, and bindSection is replaced.
 * Only the centered spinner and message show: first the loading text, then that text with the
 * section title, and after showEmptyState the empty note alone.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.Section;

/**
 * The page shown while a section has nothing to show yet: a spinner and the section's title, or,
 * once the section turned out empty, a note saying so. A card like the others, without a group.
 */
public class LoadingView extends ItemViewHolder {
    final ProgressBar spinner;
    final TextView message;

    public LoadingView(Context context) {
        super(context, null);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        spinner = new ProgressBar(context);
        message = new TextView(context);
        message.setText(R.string.loading);
        content.addView(spinner);
        content.addView(message);
        // Added through addItem, so onMeasure gives the content the whole page as the only item.
        addItem(content);
    }

    @Override
    public void bindSection(Section section) {
        this.section = section;
        if (section.getTitle() != null) {
            message.setText(getResources().getString(R.string.loading) + " " + section.getTitle());
        }
    }

    @Override
    public void start() {
        spinner.setVisibility(VISIBLE);
    }

    public void showEmptyState() {
        spinner.setVisibility(GONE);
        message.setText(R.string.section_empty);
    }
}
