package flipboard.gui.section;

import android.content.Context;

import flipboard.model.Ad;

/**
 * Section group item that carries an ad.
 */
public final class FranchiseGroupItem extends ItemViewHolder {
    private Ad ad;

    /**
     * @param context the context
     * @param group the group to be displayed
     * @param ad the ad for this item
     */
    public FranchiseGroupItem(Context context, Group group, Ad ad) {
        super(context, group);
        this.ad = ad;
        // Franchise items carry no footer and are always marked as showing the franchise.
        this.footer = null;
        this.showsFranchise = true;
    }

    public final Ad getAd() {
        return ad;
    }
}
