/*
 * Pairs a received ad with the asset chosen for the display size; PlacementMap treats a null asset
 * separately.
 */
package flipboard.service;

import flipboard.model.Ad;
import flipboard.model.AdAsset;

public final class AdPlacement {
    public final Ad ad;
    public final AdAsset view;

    public AdPlacement(Ad ad, AdAsset view) {
        this.ad = ad;
        this.view = view;
    }
}
