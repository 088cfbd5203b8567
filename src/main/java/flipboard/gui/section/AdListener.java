package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.AdManager;
import flipboard.service.AdManagerEvent;
import flipboard.util.ChangeObserver;
import flipboard.util.DisplayFormats;

final class AdListener implements ChangeObserver {
    final SectionFragment section;

    AdListener(SectionFragment sectionfragment) {
        section = sectionfragment;
    }

    @Override
    public final void onChanged(Object obj, Object obj1, Object obj2) {
        // Only AD_RECEIVED acts, and obj2 must then be the Ad.
        switch ((AdManagerEvent) obj1) {
            case AD_RECEIVED: {
                Ad addata = (Ad) obj2;
                // The logger and its argument are looked up but not used
                DisplayFormats log = AdManager.log;
                (new Object[1])[0] = addata.id;
                // Ad views are refreshed on the UI thread.
                section.manager.runOnUiThread(new AdReceivedPoster(this));
                break;
            }
            default:
                break;
        }
    }
}
