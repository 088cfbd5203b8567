/*
 * Decides when to insert an ad page into a paged feed and reports ad events. start resets state
 * and sends the first query, and AdQueryCallback puts the answer in currentAd. claimAd hands that
 * ad out once enough pages were viewed and records its page. updatePosition counts views, reports
 * impressions and skipped placements, and queries again after the placed ad is reached. State
 * shared with callback threads is changed under this object's monitor, and most query and event
 * calls are made after leaving it.
 */
package flipboard.service;

import android.graphics.Point;

import flipboard.activities.SettingsActivity;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.util.DisplayFormats;
import flipboard.util.ObserverList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdManager extends ObserverList<AdManager, AdManagerEvent, Object> {
    public static final DisplayFormats log = DisplayFormats.forName("admanager");

    /**
     * AdQueryCallback uses this size to pick the ad asset.
     */
    public static Point getAdSize() {
        final Point adSize = FlipboardManager.instance.getDisplaySize();
        assert adSize != null;
        return adSize;
    }

    /**
     * Without a section, queries carry no section type or grid position.
     */
    public static AdManager create(String key) {
        return new AdManager(key, null);
    }

    public static AdManager create(String key, FeedItem section) {
        return new AdManager(key, section);
    }

    private AdManager(String key, FeedItem section) {
        this.key = key;
        this.section = section;
    }

    private final String key;
    private final FeedItem section;
    /**
     * False until start reads the preference, so guarded methods do nothing before start; the
     * lists and map are also created there.
     */
    private boolean enabled;

    /**
     * Last ad claimed, with its page set; reaching that page with nothing held or loading triggers
     * the next query.
     */
    private volatile Ad pendingAd;
    private volatile int currentIndex;
    /**
     * Highest page counted, so moving back adds no views.
     */
    private volatile int lastPosition;
    /**
     * Pages viewed since the last ad, compared with the ad's minImpressions.
     */
    private volatile int impressionCount;
    volatile AdPlacement currentAd;
    /**
     * In-flight query; replacing or clearing it makes AdQueryCallback ignore the older answer.
     */
    volatile ObjectCallback loadCallback;

    /**
     * Filled by recordPosition, consumed and cleared by updatePosition.
     */
    private List<Integer> impressionPositions;
    private List<Long> impressionTimes;
    private PlacementMap placements;

    /**
     * Reports a held ad as unplaced using the previous enabled flag, then resets tracking; the
     * first query resets the cookie and sends tmpCount as the ad position.
     */
    public final void start(int tmpIndex, int tmpCount) {
        removeAd(-1, false);
        currentAd = null;
        impressionCount = tmpCount;
        lastPosition = -1;
        pendingAd = null;
        loadCallback = null;
        currentIndex = -1;
        placements = new PlacementMap();
        impressionPositions = new ArrayList<>();
        impressionTimes = new ArrayList<>();

        enabled = FlipboardManager.instance.prefs.getBoolean("enable_ads", SettingsActivity.adsEnabledByDefault);
        if (enabled) {
            sendRequest(true, tmpIndex, null, tmpCount, null);
        }
    }

    public final void setCount(int count) {
        impressionCount = count;
    }

    public final int getCount() {
        return impressionCount;
    }

    /**
     * Called when page tmpIndex becomes current, with ad set if that page is an ad page.
     */
    public final void updatePosition(int tmpIndex, Ad ad) {
        if (!enabled) {
            return;
        }

        // Notify about skipped ads
        List<AdSkipNotifier> skipped = null;
        synchronized (this) {
            int startIndex = currentIndex;
            int i = 0;
            // Example: from currentIndex 2 with page 6 recorded and updatePosition(4), ads placed
            // on pages 3 to 6 are reported skipped; page 6 is included because it is not the
            // current page.
            while (i < impressionPositions.size()) {
                final int currentImpression = impressionPositions.get(i);

                // Only worry about it if it's not the current view
                if (currentImpression != startIndex) {
                    final long tmpTime = impressionTimes.get(i);

                    // If this was from any ads between this and the start index, notify a skipped impression
                    Collection<AdPlacement> adSubset = placements.getInRange(startIndex, currentImpression, tmpIndex);
                    if (adSubset != null) {
                        if (skipped == null) {
                            skipped = new ArrayList<>();
                        }
                        skipped.add(new AdSkipNotifier(this, adSubset));
                    }
                    startIndex = currentImpression;
                }
                i++;
            }
            impressionPositions.clear();
            impressionTimes.clear();
        }
        if (skipped != null) {
            // Run after leaving the monitor, so the event reports are not sent while holding it.
            for (Runnable runnable : skipped) {
                runnable.run();
            }
        }

        boolean doQuery = false;
        int adPosition = -1;
        String unfilledAd = null;
        AdEventType eventType = null;
        synchronized (this) {
            currentIndex = tmpIndex;

            // Update count of views since we last passed an ad
            if (ad != null) {
                unfilledAd = ad.id;
                eventType = AdEventType.IMPRESSION;

                // Refresh the ad count if this is the result of an unfilled query. Just need to reset the count.
                if (currentAd == null && loadCallback == null && pendingAd != null && tmpIndex == pendingAd.getPosition()) {
                    impressionCount = 0;
                    lastPosition = tmpIndex;
                    doQuery = true;
                }
            } else {
                // Only forward moves count; going from page 5 back to 4 leaves the count
                // unchanged.
                if (lastPosition < 0 || tmpIndex > lastPosition) {
                    impressionCount++;
                    lastPosition = tmpIndex;
                }
                // Passing the placed ad's page on a non-ad page restarts the count at 1. Example:
                // pendingAd on page 10 and an update at page 12 with no ad sends a query.
                if (currentAd == null && loadCallback == null && pendingAd != null && tmpIndex >= pendingAd.getPosition()) {
                    impressionCount = 1;
                    lastPosition = tmpIndex;
                    doQuery = true;
                    adPosition = 0;
                }
            }
        }
        if (doQuery) {
            // Both query paths send ad position 0: the impression path passes -1 and so falls back
            // to the count just reset to zero.
            sendRequest(false, tmpIndex, unfilledAd, adPosition < 0 ? impressionCount : adPosition, eventType);
        }
        else if (unfilledAd != null) {
            assert eventType != null;
            reportEvent(unfilledAd, eventType);
        }
    }

    public final void recordPosition(int tmpIndex) {
        if (!enabled) {
            return;
        }

        synchronized (this) {
            impressionPositions.add(tmpIndex);
            impressionTimes.add(System.currentTimeMillis());
        }
    }

    /**
     * Setting loadCallback first makes any older callback drop its answer.
     */
    private void sendRequest(boolean resetCookie, int tmpIndex, String unfilledAd, int adPosition, AdEventType eventType) {
        loadCallback = new AdQueryCallback(this);
        final FlipboardManager manager = FlipboardManager.instance;
        String type = (section != null) ? section.type : null;
        String gridPosition = (section != null) ? manager.getUser().lookupSection(section.sectionId) : null;
        manager.queryAd(manager.getUser(), key, type, resetCookie, tmpIndex, unfilledAd, (eventType != null) ? eventType.label : null, System.currentTimeMillis(), adPosition, gridPosition, loadCallback);
    }

    /**
     * A null event type sends a null label; ImpressionCallback only logs failures.
     */
    public static void reportEvent(String adId, AdEventType eventType) {
        final FlipboardManager manager = FlipboardManager.instance;
        manager.sendAdEvent(manager.getUser(), adId, (eventType != null) ? eventType.label : null, System.currentTimeMillis(), new ImpressionCallback());
    }

    public static void reportClick(String adId) {
        final FlipboardManager manager = FlipboardManager.instance;
        manager.sendAdClick(manager.getUser(), adId, System.currentTimeMillis(), new ClickCallback());
    }

    /**
     * Unsynchronized pre-check: true when the held ad expired or the view count reached its
     * minImpressions; claimAd checks again under the monitor.
     */
    public final boolean shouldRefresh() {
        if (!enabled) {
            return false;
        }
        final AdPlacement tmpAd = currentAd;
        if (tmpAd == null) {
            return false;
        }

        long tmpNow = System.currentTimeMillis();
        if (tmpAd.ad.isExpired(tmpNow)) {
            return true;
        }
        if (impressionCount >= tmpAd.ad.minImpressions) {
            return true;
        }

        return false;
    }

    /**
     * Example: tmpIndex 7 and lastPosition 9 place the ad on page 10; updatePosition then queries
     * again once page 10 is shown as the ad, or a page at or past 10 is shown without one.
     */
    public final AdPlacement claimAd(int tmpIndex, int tmpCount) {
        if (!enabled || !shouldRefresh()) {
            return null;
        }
        AdPlacement tmpAd;

        // Hand out the current ad once it is past its minimum impressions. An expired ad is dropped and a new one requested.
        Ad refreshAdMeta = null;
        synchronized (this) {
            tmpAd = currentAd;
            if (tmpAd != null) {

                // Check timeout here
                Ad tmpAdMeta = tmpAd.ad;
                long tmpNow = System.currentTimeMillis();
                if (tmpAdMeta.isExpired(tmpNow)) {
                    currentAd = null;
                    refreshAdMeta = tmpAdMeta;
                } else if (impressionCount >= tmpAdMeta.minImpressions) {
                    int promotedPosition = Math.max(tmpIndex, lastPosition) + 1;

                    currentAd = null;
                    tmpAdMeta.setPosition(promotedPosition);
                    pendingAd = tmpAdMeta;
                    placements.add(promotedPosition, tmpAd);
                    return tmpAd;
                }
            }
        }

        // Request a new ad if the current one expired
        if (refreshAdMeta != null) {
            sendRequest(false, tmpIndex, refreshAdMeta.id, impressionCount, AdEventType.UNPLACED);
        }

        return null;
    }

    public static boolean shouldShowHitRects() {
        return FlipboardManager.instance.prefs.getBoolean("show_hitrects_for_ads", false);
    }

    public static boolean isFrequencyCapDisabled() {
        return FlipboardManager.instance.prefs.getBoolean("disable_ad_frequency_cap", false);
    }

    /**
     * Drops the held ad or cancels an in-flight query; a cancelled query's late answer is reported
     * unplaced by AdQueryCallback. With refresh, tmpIndex must be non-negative and a new query is
     * sent.
     */
    public final void removeAd(int tmpIndex, boolean refresh) {
        if (!enabled) {
            return;
        }
        assert (!refresh) || (tmpIndex >= 0);
        AdPlacement oldAd = null;
        boolean cancelled = false;
        synchronized (this) {
            if (currentAd != null) {
                oldAd = currentAd;
                currentAd = null;
            } else if (loadCallback != null) {
                cancelled = true;
                loadCallback = null;
            }
        }
        if (oldAd != null) {
            if (refresh) {
                sendRequest(false, tmpIndex, oldAd.ad.id, impressionCount, AdEventType.UNPLACED);
            } else {
                reportEvent(oldAd.ad.id, AdEventType.UNPLACED);
            }
        } else {
            if (refresh && cancelled) {
                sendRequest(false, tmpIndex, null, impressionCount, AdEventType.UNPLACED);
            }
        }
    }

    /**
     * Same as removeAd without refresh.
     */
    public final void clearAd() {
        removeAd(-1, false);
    }

}
