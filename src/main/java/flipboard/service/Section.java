/*
 * Holds one section's meta, its fetched items, pageboxes and contributors, and notifies observers
 * through ObserverList with UpdateEvent values. refresh fetches a feed page on a background
 * thread. Then, on the main thread, merge folds the page into items, and into newItems for a first
 * page. After that, observers hear NEW_SIDEBAR_DATA, NEW_COVER_ITEM, END_UPDATE and ACCEPT_INVITE
 * as each applies. The refreshing flag is set on the calling thread before the request and cleared
 * on the main thread after the merge, while pageKey and eof carry paging state from one
 * refresh(more) to the next. Most getters read fields of whichever Meta object is current.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import flipboard.activities.SectionTabletActivity;
import flipboard.json.JsonMap;
import flipboard.model.FeedItem;
import flipboard.model.Pagebox;
import flipboard.util.Callback;
import flipboard.util.DisplayFormats;
import flipboard.util.ObserverList;

/**
 * A section (feed) of the user's: its meta, its items from the server, and observers of its updates.
 */
public class Section extends ObserverList<Section, UpdateEvent, Object> {
    /**
     * The section's description from the server. Bound by Gson.
     */
    public static class Meta {
        public String remoteId;
        public String title;
        public String category;
        /**
         * The one service whose items the section shows; null for a mixed section.
         */
        public String service;
        public boolean hideAuthor;
        // ---- the section screen's meta ----
        public String image;
        public String shareUrl;
        public String feedType;
        public String partnerId;
        public String ownerId;
        public String strategy;
        public String franchise;
        public boolean magazine;
        public boolean newsFeed;
        public boolean ads;
        public boolean subsections;
        public boolean followed;
        public boolean useNewLayout;
        public boolean fastLayout;
    }

    /**
     * How the section screen lays the section out.
     */
    public static class Settings {
        public boolean useNewLayout;
    }

    /**
     * A page of the section's feed, as "/v1/sections/feed" answers it. Bound by Gson.
     */
    static class FeedPage {
        List<FeedItem> items;
        List<Pagebox> pageboxes;
        List<flipboard.model.Author> contributors;
        /**
         * The signed-in user's pending invite to the section, while there is one.
         */
        flipboard.model.ContributorInvite invite;
        /**
         * Copied into the section by merge and sent back as pageKey when the page after this one
         * is asked for.
         */
        String pageKey;
        /**
         * Copied by merge; once set, refresh with more skips the request.
         */
        boolean eof;
    }

    /**
     * merge assigns a new list rather than changing this one, so a list obtained earlier keeps its
     * old contents.
     */
    List<FeedItem> items = new ArrayList<FeedItem>();
    List<FeedItem> newItems = new ArrayList<FeedItem>();
    List<Pagebox> pageboxes;
    /**
     * Adding the same id twice has no effect; a null id can be stored, but isItemHidden never
     * matches it.
     */
    final Set<String> hiddenItemIds = new HashSet<String>();
    public List<flipboard.model.Author> contributors;
    /**
     * Paging key of the last page merged, used by refresh when no pageKey is passed in.
     */
    String pageKey;
    boolean eof;
    /**
     * volatile because refresh sets it on the caller's thread, the main-thread step clears it, and
     * either side may read it.
     */
    volatile boolean refreshing;
    boolean loading;
    /**
     * Set by markForRefresh, cleared by fetchNew.
     */
    boolean needsRefresh;

    /**
     * meta is already a fresh Meta here: field initializers run before the constructor body, even
     * though the field is declared further down.
     */
    public Section(String sectionId, String title, String service, String image, boolean followed) {
        meta.remoteId = sectionId;
        meta.title = title;
        meta.service = service;
        meta.image = image;
        meta.followed = followed;
    }

    /**
     * Keeps meta as the section's description.
     */
    public void saveSectionMeta(Meta meta) {
        // The caller's object is kept, not copied, so its later changes show through every getter.
        this.meta = meta;
    }

    public boolean isSameSection(String sectionId) {
        // A null id never matches, even when this section's own id is null too.
        return sectionId != null && sectionId.equals(getSectionId());
    }

    public String getFeedType() {
        return meta.feedType;
    }

    public String getPartnerId() {
        return meta.partnerId;
    }

    public String getOwnerId() {
        return meta.ownerId;
    }

    public String getStrategy() {
        return meta.strategy;
    }

    public String getFranchise() {
        return meta.franchise;
    }

    public boolean isMagazine() {
        return meta.magazine;
    }

    public boolean isNewsFeed() {
        return meta.newsFeed;
    }

    public boolean hasAds() {
        return meta.ads;
    }

    public boolean isSubsectionEnabled() {
        return meta.subsections;
    }

    public boolean isFollowed() {
        return meta.followed;
    }

    public boolean useFastLayout() {
        return meta.fastLayout;
    }

    public boolean isTablet() {
        return flipboard.app.FlipboardApplication.instance.isTablet();
    }

    public Settings getSettings() {
        // A new Settings on each call, so changing it leaves meta untouched.
        Settings settings = new Settings();
        settings.useNewLayout = meta.useNewLayout;
        return settings;
    }

    public Intent getIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, SectionTabletActivity.class);
        // Extras go in first, so the start time and sid put after them win over any same-named
        // keys the caller passed.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The section screen logs how long it took from here to its first drawing.
        intent.putExtra("extra_intent_start_time", android.os.SystemClock.elapsedRealtime());
        return intent.putExtra("sid", getSectionId());
    }

    // ---- items ----

    public List<FeedItem> getItems() {
        return items;
    }

    /**
     * The section's items as the last refresh of its first page left them.
     */
    public List<FeedItem> getNewItems() {
        return newItems;
    }

    public List<Pagebox> getPageboxes() {
        return pageboxes;
    }

    public FeedItem getItemById(String id) {
        // Searches album images and subitems too, depth first, so a nested item can be returned.
        return findItem(items, id);
    }

    /**
     * The item with the id among these items, their album images and their subitems, or null.
     */
    private static FeedItem findItem(List<FeedItem> list, String id) {
        // A null list is read as empty; a null id matches nothing, but the nested lists are still
        // walked.
        for (FeedItem item : list != null ? list : Collections.<FeedItem>emptyList()) {
            FeedItem found = id != null && id.equals(item.id) ? item : findItem(item.albumImages, id);
            found = found != null ? found : findItem(item.subitems, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The item that stands for the section itself: its first item, or an empty one.
     */
    public FeedItem getDefaultItem() {
        // Never returns null: with no non-placeholder item, a new empty FeedItem is made on each
        // call.
        for (FeedItem item : items) {
            if (!item.isPlaceholder()) {
                return item;
            }
        }
        return new FeedItem();
    }

    /**
     * The header (placeholder) item shown as the section's first page, or null.
     */
    public FeedItem getHeaderItem() {
        for (FeedItem item : items) {
            if (item.isPlaceholder()) {
                return item;
            }
        }
        return null;
    }

    public boolean hasHeaderItem() {
        return getHeaderItem() != null;
    }

    /**
     * The header page is a cover.
     */
    public boolean isCoverSection() {
        FeedItem header = getHeaderItem();
        // Only the first placeholder item is looked at.
        return header != null && "sectionCover".equals(header.type);
    }

    /**
     * Something to show on the first page.
     */
    public boolean hasCover() {
        // Counts the placeholder header too, so a section holding only a header has a cover.
        return !items.isEmpty();
    }

    /**
     * The item is no longer shown: its pages cover it (the user flagged it).
     */
    public void hideItem(String itemId) {
        hiddenItemIds.add(itemId);
    }

    public boolean isItemHidden(FeedItem item) {
        return item.id != null && hiddenItemIds.contains(item.id);
    }

    // ---- fetching ----

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Marking the section refreshing fetches its next page (more items on demand).
     */
    public void setRefreshing(boolean refreshing) {
        // refresh sets refreshing itself, so only a false-to-true change starts a fetch and
        // setting true twice fetches once. Setting false doesn't stop a fetch already posted; its
        // main-thread step sets refreshing false again when it ends.
        if (refreshing && !this.refreshing) {
            refresh(true, null, false, null);
        }
        this.refreshing = refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isEof() {
        return eof;
    }

    public boolean canFetchMore(boolean whileRefreshing) {
        // With eof false and a refresh running, this is true only when whileRefreshing is set;
        // with eof true it is always false.
        return !eof && (whileRefreshing || !refreshing);
    }

    /**
     * The next updateSectionStore fetches the section's new items.
     */
    public void markForRefresh() {
        needsRefresh = true;
    }

    /**
     * The section was opened from the home-screen widget: its items are fetched anew next time.
     */
    public void handleWidgetOpen() {
        markForRefresh();
    }

    public void fetchNew() {
        // Clears the flag before fetching, then asks for the first page (more false) as a user
        // request.
        needsRefresh = false;
        refresh(false, null, true, null);
    }

    /**
     * Fetches the section's first page (or, with more, the page after the last one) from the server
     * in the background, merges it on the main thread and tells the observers END_UPDATE with
     * {"refresh": userRequested}, then the callback, then ACCEPT_INVITE with the user's pending
     * invite to the section when the answer carries one.
     */
    public void refresh(final boolean more, final Callback<Object> callback, final boolean userRequested, final String pageKey) {
        // Set before the post, so isRefreshing is already true when this method returns.
        refreshing = true;
        final FlipboardManager manager = FlipboardManager.instance;
        manager.postBackground(new Runnable() {
            public void run() {
                FeedPage page = null;
                // A next page after eof is not asked for: page stays null and nothing is merged,
                // but observers and the callback are still told.
                if (!more || !eof) {
                    // A passed pageKey wins over the stored one; a first-page request sends null
                    // for it.
                    String key = pageKey != null ? pageKey : Section.this.pageKey;
                    try {
                        page = manager.request(FlipboardManager.url("/v1/sections/feed", "sid", getSectionId(), "pageKey", more ? key : null), null, FeedPage.class);
                    } catch (Exception e) {
                        // Any failure leaves page null and is only logged; the main-thread step
                        // still runs.
                        DisplayFormats.main.warning("fetching %s failed: %s", getSectionId(), e);
                    }
                }
                final FeedPage answer = page;
                manager.runOnUiThread(new Runnable() {
                    public void run() {
                        // Snapshots are taken before the merge so the checks below can tell what
                        // changed.
                        String sidebar = pageboxIds();
                        FeedItem cover = getHeaderItem();
                        // An answer without an items list is not merged, so its pageboxes and
                        // contributors are not applied either.
                        if (answer != null && answer.items != null) {
                            merge(answer, more);
                        }
                        refreshing = false;
                        // Pageboxes other than the ones known before: the pages' sidebars change.
                        if (!sidebar.equals(pageboxIds())) {
                            notifyObservers(UpdateEvent.NEW_SIDEBAR_DATA, null);
                        }
                        // A first page that brings a cover item the section didn't hold: the cover is refreshed.
                        if (!more && answer != null && answer.items != null && getHeaderItem() != null && getHeaderItem() != cover) {
                            notifyObservers(UpdateEvent.NEW_COVER_ITEM, null);
                        }
                        JsonMap update = new JsonMap();
                        update.put("refresh", userRequested);
                        notifyObservers(UpdateEvent.END_UPDATE, update);
                        if (callback != null) {
                            // The callback gets this section whether or not the fetch succeeded.
                            callback.onResult(Section.this);
                        }
                        // After the callback, which may have just started observing the section.
                        if (answer != null && answer.invite != null) {
                            notifyObservers(UpdateEvent.ACCEPT_INVITE, answer.invite);
                        }
                    }
                });
            }
        });
    }

    /**
     * Appends each group id followed by a space, so groups g1 and g2 give "g1 g2 ". Null pageboxes
     * give an empty string, so losing all pageboxes also counts as a change.
     */
    String pageboxIds() {
        StringBuilder ids = new StringBuilder();
        for (Pagebox pagebox : pageboxes != null ? pageboxes : Collections.<Pagebox>emptyList()) {
            ids.append(pagebox.groupId).append(' ');
        }
        return ids.toString();
    }

    /**
     * More items go after the known ones. A first page comes first, in the server's order, then the
     * known items it doesn't hold; when it holds none of them (a gap), it replaces them.
     */
    void merge(FeedPage page, boolean more) {
        // A null pageboxes or contributors list in the page keeps the one held; only a non-null
        // list replaces it.
        if (page.pageboxes != null) {
            pageboxes = page.pageboxes;
        }
        if (page.contributors != null) {
            contributors = page.contributors;
        }
        // A next page starts from the held items; a first page starts empty.
        List<FeedItem> merged = new ArrayList<FeedItem>(more ? items : Collections.<FeedItem>emptyList());
        boolean overlap = false;
        for (FeedItem item : page.items) {
            // Known means found by getItemById, which also looks inside album images and subitems.
            FeedItem known = getItemById(item.id);
            // On a next page a known item is dropped, so held [A,B] plus page [B,C] gives [A,B,C].
            if (known == null) {
                merged.add(item);
            } else if (!more) {
                // A known item keeps its object (and so its state), at the server's place.
                merged.add(known);
                overlap = true;
            }
        }
        // Held [A,B,C] and first page [D,A] give [D,A], then B and C appended: [D,A,B,C], with
        // pageKey and eof unchanged. Held [A,B] and first page [D,E] share nothing, so the result
        // is [D,E] and the page's pageKey and eof are taken.
        if (!more && overlap) {
            for (FeedItem item : items) {
                if (!merged.contains(item)) {
                    merged.add(item);
                }
            }
        } else {
            this.pageKey = page.pageKey;
            this.eof = page.eof;
        }
        if (!more) {
            // Only a first page resets newItems; a next page leaves it as the last first page made
            // it.
            newItems = merged;
        }
        items = merged;
    }

    Meta meta = new Meta();

    public Section() {
    }

    public Section(Meta meta) {
        this.meta = meta;
    }

    public Meta getMeta() {
        return meta;
    }

    public String getTitle() {
        return meta.title;
    }

    public String getSectionId() {
        return meta.remoteId;
    }

    public String getServiceName() {
        return meta.service;
    }

    public boolean isSingleService() {
        // True whenever service is set, whatever its value.
        return meta.service != null;
    }

    public boolean hidesAuthor() {
        return meta.hideAuthor;
    }

    /**
     * Whether the section is the given author's own.
     */
    public boolean isAuthor(flipboard.model.Author author) {
        // A null author, or an author with a null sectionId, is never this section's author.
        return author != null && author.sectionId != null && author.sectionId.equals(getSectionId());
    }

    /**
     * Only a magazine of the user's own can be edited by the user.
     */
    public boolean isEditableBy(flipboard.model.User user) {
        // user must not be null when remoteId is set, since it is then dereferenced.
        return meta.remoteId != null && user.findMagazine(meta.remoteId) != null;
    }
}
