/*
 * Turns section update events into UI-thread work for the fragment. END_UPDATE ends scrubber
 * loading when a scrubber is used, then takes one of three paths: cover sections process new
 * items, profile feeds show a profile overlay, and other sections show the empty state if a
 * loading view exists. New cover items, new sidebar data and accepted invites each post their own
 * task, and other events are ignored.
 */
package flipboard.gui.section;

import flipboard.json.JsonMap;
import flipboard.service.FlipboardManager;
import flipboard.service.UpdateEvent;
import flipboard.util.ChangeObserver;

final class SectionUpdateListener implements ChangeObserver {
    final SectionFragment fragment;

    SectionUpdateListener(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object observable, Object event, Object arg) {
        UpdateEvent updateevent = (UpdateEvent) event;
        if (updateevent == UpdateEvent.END_UPDATE) {
            if (fragment.useScrubber) {
                fragment.manager.runOnUiThread(new UpdateEndPoster(this));
            }
            if (fragment.section.hasCover()) {
                // For sections with a cover, arg must be a JsonMap carrying "refresh".
                boolean refresh = ((JsonMap) arg).getBoolean("refresh");
                fragment.manager.runOnUiThread(new UpdateRefreshPoster(this, refresh));
            } else if ("profile".equals(fragment.section.getFeedType()) && !FlipboardManager.skipProfileOverlay) {
                SectionHost sectionhost = new SectionHost(fragment.getActivity());
                FlipboardManager.instance.runOnUiThread(new ProfileUpdatePoster(this, sectionhost));
            } else if (fragment.loadingView != null) {
                fragment.manager.runOnUiThread(fragment.loadingView::showEmptyState);
            }
        } else if (updateevent == UpdateEvent.NEW_COVER_ITEM) {
            fragment.manager.runOnUiThread(new NewCoverPoster(this));
        } else if (updateevent == UpdateEvent.NEW_SIDEBAR_DATA) {
            fragment.manager.runOnUiThread(new NewSidebarPoster(this));
        } else if (updateevent == UpdateEvent.ACCEPT_INVITE) {
            // arg is passed on as is; AcceptInvitePoster casts it to a ContributorInvite.
            fragment.manager.runOnUiThread(new AcceptInvitePoster(this, arg));
        }
    }
}
