package flipboard.gui.section;

import flipboard.activities.FeedActivity;
import flipboard.json.JsonMap;
import flipboard.service.ShareCallback;
import flipboard.util.DisplayFormats;

final class SectionFeedListener implements ShareCallback {
    final SectionFragment section;

    SectionFeedListener(SectionFragment sectionfragment) {
        section = sectionfragment;
    }

    @Override
    public final void onSuccess(JsonMap jsonmap) {
        // The logger and its argument are looked up but not used
        DisplayFormats log = DisplayFormats.main;
        (new Object[1])[0] = jsonmap;
        // Saves the section meta the section already holds.
        section.section.saveSectionMeta(section.section.getMeta());
        // Only a FeedActivity host gets its meta refreshed; other hosts get just the save.
        if (section.getActivity() instanceof FeedActivity) {
            section.manager.runOnUiThread(new FeedRefreshPoster(this));
        }
    }

    @Override
    public final void onFailure(String s) {
        // A failure changes nothing.
        DisplayFormats log = DisplayFormats.main;
        (new Object[1])[0] = s;
    }
}
