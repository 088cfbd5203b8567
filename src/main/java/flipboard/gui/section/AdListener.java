package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.AdManager;
import flipboard.service.AdManagerEvent;
import flipboard.util.ChangeObserver;
import flipboard.util.DisplayFormats;

final class AdListener implements ChangeObserver {
    final SectionFragment fragment;

    AdListener(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object observable, Object event, Object arg) {
        // Only AD_RECEIVED acts, and arg must then be the Ad.
        switch ((AdManagerEvent) event) {
            case AD_RECEIVED: {
                Ad addata = (Ad) arg;
                // The logger and its argument are looked up but not used
                DisplayFormats log = AdManager.log;
                (new Object[1])[0] = addata.id;
                // Ad views are refreshed on the UI thread.
                fragment.manager.runOnUiThread(new AdReceivedPoster(this));
                break;
            }
            default:
                break;
        }
    }
}
