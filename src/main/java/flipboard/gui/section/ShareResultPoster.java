/*
 * Finishes a successful share on the UI thread after dismissing the progress dialog. A plain share
 * reports the result, and any permalink from the meta map, for the fragment's share target.
 * Otherwise the result becomes the remote id of a new section item, which is shared onward under
 * the section-share title.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.Str;
import flipboard.json.JsonMap;
import flipboard.model.FeedItem;
import flipboard.util.ItemActions;

final class ShareResultPoster implements Runnable {
    final ShareResultHandler parent;
    final JsonMap meta;
    final String result;

    ShareResultPoster(ShareResultHandler parent, JsonMap meta, String result) {
        this.parent = parent;
        this.meta = meta;
        this.result = result;
    }

    @Override
    public final void run() {
        parent.callback.dismiss();
        if (parent.fromShare) {
            String permalink = null;
            // The meta map may be absent, in which case the permalink stays null.
            if (meta != null) {
                permalink = meta.getString("permalink");
            }
            ItemActions.showShareResult((FlipboardActivity) parent.fragment.getActivity(), parent.fragment.shareTarget, result, permalink);
        } else {
            FeedItem feeditem = new FeedItem();
            feeditem.remoteId = result;
            feeditem.type = "section";
            FlipboardActivity flipboardactivity = (FlipboardActivity) parent.fragment.getActivity();
            // A detached fragment has no activity, and the onward share is skipped.
            if (flipboardactivity != null) {
                ItemActions.shareItem(feeditem, parent.fragment.section, flipboardactivity, flipboardactivity.getString(Str.share_section_title));
            }
        }
    }
}
