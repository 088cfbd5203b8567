/*
 * Opens the learn-more light box when its view is clicked, using the host's context as the
 * activity whose fragment manager shows the dialog.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.hints.LightBox;
import flipboard.gui.hints.LightBoxPage;

/**
 * Click listener that shows the learn more light box.
 */
final class LearnMoreClickListener implements View.OnClickListener {
    final SectionHost host;

    LearnMoreClickListener(SectionHost host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        LightBox learnMoreDialogFragment = new LightBox();
        learnMoreDialogFragment.setPage(LightBoxPage.learn_more);
        // The host's context must be a FlipboardActivity or this cast throws; the dialog is
        // registered under the tag light_box.
        learnMoreDialogFragment.show(((FlipboardActivity) host.getContext()).getSupportFragmentManager(), "light_box");
    }
}
