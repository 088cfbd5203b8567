/*
 * Callback for a section metadata request: on success it saves the section's current metadata and,
 * when the host is a FeedActivity, posts a UI-thread update of the displayed meta.
 */
package flipboard.gui.section;

import flipboard.activities.FeedActivity;
import flipboard.json.JsonMap;
import flipboard.service.ShareCallback;
import flipboard.util.DisplayFormats;

final class SectionFeedListener implements ShareCallback {
    final SectionFragment fragment;

    SectionFeedListener(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(JsonMap jsonmap) {
        // The logger and its argument are looked up but not used
        DisplayFormats log = DisplayFormats.main;
        (new Object[1])[0] = jsonmap;
        fragment.section.saveSectionMeta(fragment.section.getMeta());
        // This check keeps FeedRefreshPoster's cast from failing under other host activities.
        if (fragment.getActivity() instanceof FeedActivity) {
            fragment.manager.runOnUiThread(new FeedRefreshPoster(this));
        }
    }

    @Override
    public final void onFailure(String error) {
        DisplayFormats log = DisplayFormats.main;
        (new Object[1])[0] = error;
    }
}
