/*
 * Listener for the image entry of the detail menu; it sends the activity's imageUrl as plain text
 * through a system chooser.
 */
package flipboard.activities;

import android.content.Intent;

import flipboard.app.Str;
import flipboard.gui.actionbar.FLMenuItem;

/**
 * The image entry of the detail menu: offers the image's address to the apps that share text.
 */
class ImageMenuItemListener implements FLMenuItem.OnClickListener {
    final DetailActivity activity;

    ImageMenuItemListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(FLMenuItem menuItem) {
        // The URL is read at click time, so it is whichever image the activity holds at that
        // moment.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, activity.imageUrl);
        activity.startActivity(Intent.createChooser(send, activity.getString(Str.image_menu_action)));
    }
}
