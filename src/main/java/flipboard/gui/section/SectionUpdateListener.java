package flipboard.gui.section;

import flipboard.json.JsonMap;
import flipboard.service.FlipboardManager;
import flipboard.service.UpdateEvent;
import flipboard.util.ChangeObserver;

/**
 * Listens for section updates. Each handled event hands its UI work to the UI thread.
 */
final class SectionUpdateListener implements ChangeObserver {
    final SectionFragment section;

    SectionUpdateListener(SectionFragment sectionfragment) {
        section = sectionfragment;
    }

    @Override
    public final void onChanged(Object obj, Object obj1, Object obj2) {
        UpdateEvent updateevent = (UpdateEvent) obj1;
        // At the end of an update the scrubber stops loading if used. Exactly one follows: a cover
        // refresh, the profile overlay or the empty state.
        if (updateevent == UpdateEvent.END_UPDATE) {
            if (section.useScrubber) {
                section.manager.runOnUiThread(new UpdateEndPoster(this));
            }
            if (section.section.hasCover()) {
                // For sections with a cover, obj2 must be a JsonMap carrying "refresh".
                boolean flag = ((JsonMap) obj2).getBoolean("refresh");
                section.manager.runOnUiThread(new UpdateRefreshPoster(this, flag));
            } else if ("profile".equals(section.section.getFeedType()) && !FlipboardManager.skipProfileOverlay) {
                SectionHost sectionhost = new SectionHost(section.getActivity());
                FlipboardManager.instance.runOnUiThread(new ProfileUpdatePoster(this, sectionhost));
            } else if (section.loadingView != null) {
                section.manager.runOnUiThread(section.loadingView::showEmptyState);
            }
        } else if (updateevent == UpdateEvent.NEW_COVER_ITEM) {
            section.manager.runOnUiThread(new NewCoverPoster(this));
        } else if (updateevent == UpdateEvent.NEW_SIDEBAR_DATA) {
            section.manager.runOnUiThread(new NewSidebarPoster(this));
        } else if (updateevent == UpdateEvent.ACCEPT_INVITE) {
            // obj2 is passed on as is; AcceptInvitePoster casts it to a ContributorInvite.
            section.manager.runOnUiThread(new AcceptInvitePoster(this, obj2));
        }
    }
}
