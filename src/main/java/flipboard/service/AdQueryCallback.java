/*
 * Receives the answer to one AdManager query. It stores the ad only if it is still the owner's
 * current query and no ad is held, then notifies observers and prefetches the chosen asset. Any
 * other non-null ad is reported unplaced.
 */
package flipboard.service;

import android.graphics.Point;

import flipboard.io.DownloadManager;
import flipboard.model.Ad;
import flipboard.model.AdAsset;

final class AdQueryCallback implements ObjectCallback {
    final AdManager owner;

    AdQueryCallback(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object result) {
        Ad ad = (Ad) result;
        final boolean[] found = new boolean[1];
        AdAsset view = null;

        // Only replace the view if we haven't been superceded.
        if (this == owner.loadCallback) {
            final Point adSize = AdManager.getAdSize();
            synchronized (owner) {
                // Checked again under the monitor, since removeAd or a new query may replace
                // loadCallback between the two checks.
                if (this == owner.loadCallback) {
                    owner.loadCallback = null;

                    if (ad != null && owner.currentAd == null) {
                        ad.setReceivedTime(System.currentTimeMillis());
                        AdPlacement placement = new AdPlacement(ad, ad.getAsset(adSize.x, adSize.y));
                        owner.currentAd = placement;
                        view = placement.view;
                        found[0] = true;
                    }
                }
            }
        }
        if (found[0] && ad != null) {
            owner.notifyObservers(AdManagerEvent.AD_RECEIVED, ad);
        } else if (ad != null) {
            AdManager.reportEvent(ad.id, AdEventType.UNPLACED);
        }

        // Cache the image ahead of time
        if (view != null) {
            DownloadManager.instance.download(view.url, new AdFetchListener(this));
        }
    }

    @Override
    public final void onFailure(String error) {
        AdManager.log.warning("QUERY FAIL %s", error);
    }
}
