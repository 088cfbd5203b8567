/*
 * Besides the bound fields it keeps two values of the app's own, the receive time and the page
 * position, which callers set after binding.
 */
package flipboard.model;

import java.util.List;

/**
 * An ad from the ad server: its id, how many pages must pass before it is shown, how long it stays
 * valid and its pictures at several sizes. Bound by Gson.
 */
public class Ad {
    public String id;
    public int minImpressions;
    /**
     * Seconds the ad stays valid once received; 0 or less never expires.
     */
    public long ttl;
    public List<AdAsset> assets;
    private long receivedTime;
    private int position = -1;

    public void setReceivedTime(long time) {
        receivedTime = time;
    }

    public boolean isExpired(long now) {
        // receivedTime and now are in milliseconds and ttl in seconds: an ad received at 1,000,000
        // with a ttl of 60 expires once now passes 1,060,000.
        return ttl > 0 && now > receivedTime + ttl * 1000;
    }

    /**
     * The page the ad is placed at, -1 until placed.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The largest picture that fits width x height, or null when none fits.
     */
    public AdAsset getAsset(int width, int height) {
        AdAsset best = null;
        if (assets != null) {
            for (AdAsset asset : assets) {
                // Only assets within both bounds count, and the larger area wins: in a 400x300
                // space a 300x250 asset fits but a 728x90 one does not. When areas are equal, the
                // earlier asset stays.
                if (asset.width <= width && asset.height <= height
                        && (best == null || asset.width * asset.height > best.width * best.height)) {
                    best = asset;
                }
            }
        }
        return best;
    }
}
