/*
 * A retained fragment that shows one section's feed items as flippable pages. Items from the
 * section are filtered into queuedItems (or pendingItems when a user refresh brings newer items),
 * grouped by createGroup into Group pages, and rendered by buildGroupView into ItemViewHolder
 * views on the pager. Much of the code treats group index i and pager view i as the same page.
 * Flip events, scrubber callbacks and section updates drive page tracking, read marking, loading
 * of more pages, ad page insertion and usage events. The addingPages flag lets only one page build
 * run at a time. Saved state drops ad groups, onCreate restores groups, and onCreateView then
 * rebuilds views from them.
 */
package flipboard.gui.section;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.BaseFragment;
import flipboard.activities.ComposeActivity;
import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.DetailActivity;
import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.SearchTabletActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.SettingsActivity;
import flipboard.activities.SubsectionActivity;
import flipboard.analytics.Analytics;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.Toaster;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.ListDialog;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.flipping.FlipDirection;
import flipboard.gui.flipping.FlipEvent;
import flipboard.gui.flipping.FlipCell;
import flipboard.gui.flipping.TileTexture;
import flipboard.gui.flipping.FlipViewContainer;
import flipboard.gui.item.AdImageItemTablet;
import flipboard.gui.item.AudioItemTablet;
import flipboard.gui.item.CoverSectionItemTablet;
import flipboard.gui.item.ListItemTablet;
import flipboard.gui.item.PageboxList;
import flipboard.gui.item.PostItemTabletEnumerated;
import flipboard.gui.item.SectionItemTablet;
import flipboard.gui.item.Selectable;
import flipboard.gui.section.item.AlbumItem;
import flipboard.gui.section.item.ImageItem;
import flipboard.gui.section.item.PostItem;
import flipboard.gui.section.item.PostItemTablet;
import flipboard.gui.section.item.StatusItem;
import flipboard.io.NetworkManager;
import flipboard.io.UiEventTracker;
import flipboard.io.UsageEvent;
import flipboard.json.InviteParser;
import flipboard.model.Ad;
import flipboard.model.AdAsset;
import flipboard.model.ContributorInvite;
import flipboard.model.FeedItem;
import flipboard.model.Franchise;
import flipboard.model.LayoutSlot;
import flipboard.model.Pagebox;
import flipboard.model.PageboxLayout;
import flipboard.service.AdEventType;
import flipboard.service.AdManager;
import flipboard.service.AdManagerEvent;
import flipboard.service.AdPlacement;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionShareDialog;
import flipboard.service.SectionStore;
import flipboard.service.UpdateEvent;
import flipboard.service.audio.AudioEvent;
import flipboard.service.audio.AudioPlayer;
import flipboard.settings.Googlereader;
import flipboard.util.AndroidUtil;
import flipboard.util.Callback;
import flipboard.util.ChangeObserver;
import flipboard.util.DetailRouting;
import flipboard.util.DetailType;
import flipboard.util.DisplayFormats;
import flipboard.util.ItemActions;
import flipboard.util.MagazineActions;
import flipboard.util.StringFormat;
import flipboard.util.VideoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the scrubber's listener and as a ChangeObserver registered on the pager with
 * addFlipListener(this), so pager flip events arrive in onChanged with the event and the flip
 * direction as arguments.
 */
public final class SectionFragment extends BaseFragment implements ScrubberListener, ChangeObserver {
    /**
     * Named log channel for page layout and template tracing, also used by the gap and
     * read-marking code.
     */
    public static final DisplayFormats templatesLog = DisplayFormats.forName("templates");
    /**
     * Item types that may become pages. addValidItem compares a lowercased type against this list,
     * while buildGroupView compares the type as it is and falls back to a subitem for anything not
     * listed.
     */
    private static final List<String> supportedItemTypes = Arrays.asList("post", "status",
            "image", "video", "album", "audio",
            "list", "section", "sectionCover", "pagebox", "group");
    /**
     * Set by refreshSectionFromUser and read once by processNewItems as its force flag, which then
     * clears it.
     */
    boolean refreshPending;
    SectionScrubber scrubber;
    FlipboardManager manager = FlipboardManager.instance;
    /**
     * One Group per page, in page order; created in onCreate with room for 50 and kept across view
     * rebuilds because the instance is retained.
     */
    ArrayList<Group> groups;
    private ChangeObserver<Section, UpdateEvent, Object> sectionListener;
    FlipViewContainer pager;
    /**
     * Looked up by the "sid" argument in onCreate; when it stays null the fragment finishes its
     * activity and onCreateView returns no view.
     */
    Section section;
    /**
     * The scrubber is built only on tablets; on phones every scrubber helper below does nothing
     * because the field stays null.
     */
    boolean useScrubber = FlipboardApplication.instance.isTablet();
    /**
     * Last item placed in queuedItems; the append path of processNewItems finds it in the
     * section's items by id and takes only what follows it.
     */
    private FeedItem lastItem;
    /**
     * Header item the first page was last built from; processNewItems compares the section's
     * current placeholder with it to decide whether the header page must be rebuilt.
     */
    FeedItem placeholderItem;
    LoadingView loadingView;
    private boolean loadingShown;
    /**
     * gapEndItem, gapIndex and hasGap describe pages of old content that no longer join up with
     * newly fetched items; fixGap later removes pages from gapIndex onward and resumes appending
     * after gapEndItem.
     */
    private FeedItem gapEndItem;
    private int gapIndex;
    private boolean hasGap;
    /**
     * Item flagged openDetail while scanning the section; openPendingItem opens it once the view
     * exists and then clears it.
     */
    private FeedItem pendingDetailItem;
    /**
     * State handed in through setPendingState; onCreate uses it only when the system passes no
     * saved state.
     */
    private Bundle pendingState;
    /**
     * Section usage event started in onCreate and completed with counts and durations in
     * onDestroy.
     */
    private UsageEvent sectionEvent;
    /**
     * Open franchise usage event, paired with activeFranchiseGroup; both are set by
     * beginFranchiseEvent and cleared by endFranchiseEvent.
     */
    private UsageEvent franchiseEvent;
    private Group activeFranchiseGroup;
    /**
     * Newer items from a user refresh; addPages builds these first, starting at page 0, before any
     * queued items.
     */
    List<FeedItem> pendingItems;
    /**
     * Filtered items not yet placed on a page; addPages appends pages built from them after the
     * existing groups.
     */
    LinkedList<FeedItem> queuedItems;
    /**
     * Section pageboxes not yet shown; createGroupFromFranchises may attach one to a page and then
     * removes it, and restored groups remove the ones they already hold.
     */
    ArrayList<Pagebox> candidateFranchises;
    AudioPlayer audioPlayer;
    /**
     * Page index as last set through setCurrentPage; getCurrentPageIndex reads the pager's own
     * index instead.
     */
    int currentPageIndex;
    private ChangeObserver<AudioPlayer, AudioEvent, Object> audioListener;
    CoverSectionItemTablet coverItem;
    private View activeSubsectionView;
    private Franchise backupFranchise;
    private boolean showOnlyUnread;
    boolean overlayPending;
    /**
     * resumeTimestamp marks the last onResume; onPause adds the time since then to
     * layoutViewDuration, which onDestroy reports in seconds.
     */
    private long resumeTimestamp;
    private long layoutViewDuration;
    /**
     * Active time reported back by activities started from here, summed in onActivityResult and
     * added to the section event's duration.
     */
    private long resultActiveTime;
    private int viewCartCount;
    private int pendingFlipCount;
    /**
     * Starts at 1 and grows by each pager's flip count in onDestroyView and by flips reported in
     * activity results.
     */
    private int totalFlipCount = 1;
    private int flipCount;
    private int maxSectionDepth;
    /**
     * When set, a page's items are marked read after the user flips away from it, and reaching the
     * last page schedules loading of the next one.
     */
    private boolean markReadAfterFlip;
    /**
     * Gate for markPageItemsRead; true only for news feed and magazine sections.
     */
    private boolean markReadVisible;
    /**
     * Held while a page build or ad insertion is in progress; addPages and
     * tryCreateAndInsertAdPage both take it with compareAndSet(false, true).
     */
    AtomicBoolean addingPages;
    AdManager adManager;
    private ChangeObserver<AdManager, AdManagerEvent, Object> adListener;
    /**
     * Lock for the double-checked creation of adManager and adListener in ensureAdsLoaded, so
     * overlapping calls create at most one of each.
     */
    private final Object adLock = new Object();
    private Callback<Object> pageFetchCallback;
    /**
     * First non-placeholder item of the section as last seen; on a user refresh, items before it
     * count as new.
     */
    FeedItem newestItem;
    /** The app a share result goes to; null offers the choice of apps. */
    String shareTarget;

    /**
     * Retaining the instance keeps groups, queues and counters across configuration changes, so a
     * rotation runs onCreateView again with groups already filled instead of rebuilding them in
     * onCreate.
     */
    public SectionFragment() {
        setRetainInstance(true);
        this.addingPages = new AtomicBoolean();
        this.audioPlayer = this.manager.getAudioPlayer();
    }

    @Override
    public final void onChanged(Object observable, Object eventObject, Object directionObject) {
        FlipEvent event = (FlipEvent) eventObject;
        FlipDirection direction = (FlipDirection) directionObject;
        if (event == FlipEvent.FLIP_FINISHED) {
            // The page index is captured before the posted runnable runs, so FlipFinishedRunnable
            // gets the page the flip started from along with the pager's pending flip count.
            int fromPosition = this.currentPageIndex;
            int pendingFlips = getPager().getPendingFlips();
            this.manager.post(new FlipFinishedRunnable(this, pendingFlips, fromPosition));
            if (this.markReadAfterFlip) {
                // Marks the page one step back in the flip direction: with currentPageIndex 4, a
                // NEXT flip marks page 3 and any other direction marks page 5.
                markPageItemsRead(this.currentPageIndex + (direction == FlipDirection.NEXT ? -1 : 1));
            }
        } else if (event == FlipEvent.FLIP_WILL_COMPLETE) {
            this.manager.post(new FlipWillCompleteRunnable(this));
        } else if (event == FlipEvent.FLIPS_IDLE) {
            int currentIndex = this.pager.getCurrentIndex();
            FlipboardManager.instance.post(new FlipsIdleRunnable(this));
            // On the last page with mark-read-after-flip, the next page load is delayed by the
            // flip duration setting scaled by 1000; a setting of 0.3 gives 300, and a result of 0
            // falls back to 500.
            if (this.markReadAfterFlip && currentIndex == this.groups.size() - 1) {
                FlipboardManager flipboardManager = FlipboardManager.instance;
                int flipDurationMs = (int) (flipboardManager.getSettings().flipDuration * 1.0E3f);
                flipboardManager.postDelayed(flipDurationMs == 0 ? 500 : flipDurationMs, new LoadNextPageRunnable(this));
            }
        } else if (event == FlipEvent.FLIP_NEXT_TO_LOAD_MORE) {
            // Flipping past the end asks for more: the section is flagged refreshing and a loading
            // indicator appears, and the flip itself goes ahead only when the application allows
            // loading more.
            this.section.setRefreshing(true);
            showLoadingIfNeededOrRefresh();
            if (FlipboardApplication.instance.shouldLoadMore()) {
                this.pager.flipNext();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The fallback bundle must be swapped in before super.onCreate so the base class and the
        // restore code below see the same state; it is cleared so it is used once.
        if (savedInstanceState == null && this.pendingState != null) {
            savedInstanceState = this.pendingState;
            this.pendingState = null;
        }
        super.onCreate(savedInstanceState);
        String sectionId = getArguments().getString("sid");
        if (sectionId != null) {
            this.section = this.manager.getSectionStore().getSection(sectionId);
        }
        // Created before any refresh call so every refresh started from this fragment reports
        // through the same callback.
        this.pageFetchCallback = new ReloadCallback(this);
        if (this.section != null) {
            // A section that is already refreshing gets a refresh call carrying this fragment's
            // callback.
            if (this.section.isRefreshing()) {
                this.section.refresh(false, this.pageFetchCallback, false, null);
            }
            // These collections exist only when a section was found; the rest of the class assumes
            // they are non-null.
            this.groups = new ArrayList<Group>(50);
            this.pendingItems = new LinkedList<FeedItem>();
            this.queuedItems = new LinkedList<FeedItem>();
            this.candidateFranchises = new ArrayList<Pagebox>(5);
            if (this.section.getPageboxes() != null) {
                this.candidateFranchises.addAll(this.section.getPageboxes());
                // Grid pageboxes have their source cleared before they become candidates for
                // pages.
                for (Pagebox pagebox : this.candidateFranchises) {
                    PageboxLayout layout = pagebox.getLayout();
                    if (layout != null && layout.type.equals("pageboxGrid")) {
                        pagebox.setSource(null);
                    }
                }
            }
            // Unread-only filtering applies only to magazine sections with a franchise; news feeds
            // always mark read after a flip, other sections follow the stored setting.
            this.showOnlyUnread = this.section.isMagazine() && this.section.getFranchise() != null ? Googlereader.show_only_unread : false;
            this.markReadVisible = this.section.isNewsFeed() || this.section.isMagazine();
            this.markReadAfterFlip = !this.section.isNewsFeed() ? Googlereader.mark_read_after_flip : true;
            // Filters the section's items into queuedItems. Hidden items, and read items when only
            // unread are shown, are skipped entirely; items with a null id, section covers and
            // filtered items are not queued but can still be recorded as the item to open in
            // detail. Example: a visible, unread item of type sectionCover with openDetail set
            // becomes pendingDetailItem without being queued.
            for (FeedItem item : this.section.getItems()) {
                if (this.newestItem == null && !item.isPlaceholder()) {
                    this.newestItem = item;
                }
                if (!this.section.isItemHidden(item) && (!this.showOnlyUnread || !item.read)) {
                    if (!(item.id == null || item.type.equals("sectionCover") || this.manager.getSectionStore().isItemFiltered(item, null))) {
                        addValidItem(item);
                    }
                    if (item.openDetail) {
                        this.pendingDetailItem = item;
                    }
                }
            }
            // Duplicate reordering runs before lastItem is read so lastItem is the true tail of
            // the queue that processNewItems resumes from.
            reorderDuplicateItems(this.queuedItems);
            if (!this.queuedItems.isEmpty()) {
                this.lastItem = this.queuedItems.get(this.queuedItems.size() - 1);
            }
            if (savedInstanceState != null) {
                // The page index is restored before the groups, so setCurrentPage finds no group
                // at that index yet and starts no franchise event here.
                setCurrentPage(savedInstanceState.getInt("current_view_index"));
                for (Group group : savedInstanceState.<Group>getParcelableArrayList("grouped_items")) {
                    if (group.isValid()) {
                        appendGroup(group);
                        // Items already on a restored page are taken out of the queue so they are
                        // not placed twice, and a restored pagebox removes matching candidates so
                        // it is not shown again.
                        this.queuedItems.removeAll(group.items);
                        if (group.pagebox != null) {
                            Iterator<Pagebox> cit = this.candidateFranchises.iterator();
                            while (cit.hasNext()) {
                                if (cit.next().matches(group.pagebox)) {
                                    cit.remove();
                                }
                            }
                        }
                    } else {
                        DisplayFormats.main.debug("Restored group is not valid, skipping", new Object[0]);
                    }
                }
            }
            this.sectionListener = new SectionUpdateListener(this);
            this.section.addObserver(this.sectionListener);
            this.sectionEvent = new UsageEvent("section");
            this.sectionEvent.put("action", "viewed");
            this.sectionEvent.put("sectionType", "feed");
            this.sectionEvent.setService(this.section.getServiceName());
            // Extras describing where the user came from are copied into the section event;
            // sponsoredCampaign is put explicitly when non-null and removed from the bundle before
            // putAll copies the rest.
            Bundle usageSourceExtras = getArguments().getBundle("extra_content_discovery_from_source");
            if (usageSourceExtras != null) {
                if (usageSourceExtras.containsKey("sponsoredCampaign") && usageSourceExtras.getString("sponsoredCampaign") != null) {
                    this.sectionEvent.put("sponsoredCampaign", usageSourceExtras.getString("sponsoredCampaign"));
                    usageSourceExtras.remove("sponsoredCampaign");
                }
                this.sectionEvent.putAll(usageSourceExtras);
                return;
            }
            return;
        }
        // Reached only when no section was found, since the section branch always returns above.
        getActivity().finish();
        DisplayFormats displayFormats = DisplayFormats.main;
        Object[] objArr = new Object[1];
        objArr[0] = sectionId;
    }

    /**
     * Queues an item only if its type, lowercased, is supported and it has content: a status with
     * no body and no attachments, or an image type with no image, is dropped and reported as
     * unwanted. An unsupported type is dropped without a report.
     */
    private void addValidItem(FeedItem item) {
        boolean isEmptyStatus = false;
        if (item.type != null && supportedItemTypes.contains(item.type.toLowerCase())) {
            if (item.type.equals("status") && item.getBody() == null && (item.attachments == null || item.attachments.isEmpty())) {
                isEmptyStatus = true;
            }
            if (isEmptyStatus) {
                DisplayFormats.main.debug("Got empty status update", new Object[0]);
                UsageEvent.submitUnwanted("unwanted.empty_status");
            } else if (!item.type.equals("image") || item.getImage() != null) {
                this.queuedItems.add(item);
            } else {
                DisplayFormats.main.debug("Got empty image", new Object[0]);
                UsageEvent.submitUnwanted("unwanted.empty_image");
            }
        }
    }

    final void showContributorInvite(ContributorInvite invite) {
        // Sends a usage event naming this section, then asks the manager to accept the invite with
        // its id and code, with SectionFeedListener receiving the outcome.
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        UsageEvent event = new UsageEvent("event");
        event.put("id", "didReceiveContributorInvite");
        event.put("sectionIdentifier", this.section.getSectionId());
        event.send();
        this.manager.acceptInvite(invite.inviteId, invite.inviteCode, new SectionFeedListener(this));
    }

    /**
     * Merges the section's current items into the pages. With userRequestedRefresh, items newer
     * than newestItem are placed in front of or instead of the existing pages; otherwise only
     * items after lastItem are appended. Each path ends by reordering duplicates in the queue.
     */
    final void processNewItems(boolean userRequestedRefresh) {
        List<FeedItem> previousQueue = null;
        this.manager.trace("processNewItems");
        // Dismisses the progress dialog that refreshSectionFromUser shows under this tag.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            BaseDialogFragment feedFetchProgress = (BaseDialogFragment) fm.findFragmentByTag("feed_fetch_progress");
            if (feedFetchProgress != null) {
                feedFetchProgress.dismiss();
            }
        }
        // The pending flag is consumed here so only the first processing after a user refresh is
        // forced.
        boolean force = this.refreshPending;
        this.refreshPending = false;
        List<FeedItem> items = this.section.getItems();
        if (userRequestedRefresh) {
            List<FeedItem> newItems = new ArrayList<FeedItem>();
            Iterator<FeedItem> it = items.iterator();
            FeedItem placeholder = null;
            boolean foundNewest;
            // Collects items before newestItem, skipping placeholders but keeping the last one
            // seen. Example: items [P, A, B, N, C] with newestItem N give newItems [A, B],
            // placeholder P and foundNewest true; if N is missing, foundNewest is false and every
            // non-placeholder item is new.
            while (true) {
                if (!it.hasNext()) {
                    foundNewest = false;
                    break;
                }
                FeedItem feedItem = it.next();
                if (feedItem.isPlaceholder()) {
                    placeholder = feedItem;
                    continue;
                }
                if (feedItem.equals(this.newestItem)) {
                    foundNewest = true;
                    break;
                }
                newItems.add(feedItem);
            }
            if (!newItems.isEmpty()) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                if (!this.groups.isEmpty()) {
                    // On the first page of a section with a header, the pages are rebuilt from
                    // scratch: the header is refreshed if its placeholder changed, every other
                    // group and view is removed, and the queue is refilled from the section's new
                    // items.
                    if (this.currentPageIndex == 0 && this.section.hasHeaderItem()) {
                        if (placeholder != this.placeholderItem) {
                            insertPlaceholderPage();
                        }
                        this.groups.subList(1, this.groups.size()).clear();
                        // Views are removed from index 1 until only the header view remains,
                        // matching the groups cut above.
                        while (this.pager.getViewCount() > 1) {
                            this.pager.removeFlippableViewAt(1);
                        }
                        this.queuedItems.clear();
                        for (FeedItem feedItem : this.section.getNewItems()) {
                            if (!feedItem.isPlaceholder()) {
                                addValidItem(feedItem);
                            }
                        }
                        Toaster.showMessage(activity, activity.getString(R.string.new_items));
                        if (!this.queuedItems.isEmpty()) {
                            this.lastItem = this.queuedItems.get(this.queuedItems.size() - 1);
                        }
                    } else {
                        // Away from the first page, the header page is dropped and the new items
                        // wait in pendingItems, which addPages builds in front starting at page 0.
                        if (this.section.hasHeaderItem()) {
                            this.groups.remove(0);
                            this.pager.removeFlippableViewAt(0);
                        }
                        this.pendingItems.addAll(newItems);
                        this.queuedItems.clear();
                        this.newestItem = newItems.get(0);
                        if (!force && activity != null && activity.isResumed()) {
                            Toaster.showMessage(activity, activity.getString(R.string.new_items));
                        }
                        // When the newest known item was not found, old pages no longer join up
                        // with the new ones. gapIndex starts at 0 and addGroupAt moves it up for
                        // each page inserted at or before it, so pages inserted at 0, 1 and 2
                        // leave it at 3, the first old page.
                        if (!foundNewest) {
                            this.gapEndItem = newItems.get(newItems.size() - 1);
                            this.gapIndex = 0;
                            this.hasGap = true;
                            this.section.setLoading(true);
                        }
                    }
                } else {
                    // With no pages yet and no overlap found, the old queue is kept and re-queued
                    // after the new items, so new content comes first.
                    if (!foundNewest && !this.queuedItems.isEmpty()) {
                        previousQueue = new ArrayList<FeedItem>(this.queuedItems);
                    }
                    this.queuedItems.clear();
                    this.newestItem = newItems.get(0);
                    for (FeedItem feedItem2 : newItems) {
                        addValidItem(feedItem2);
                    }
                    if (previousQueue != null) {
                        for (FeedItem item : previousQueue) {
                            addValidItem(item);
                        }
                    }
                    if (!this.queuedItems.isEmpty()) {
                        this.lastItem = this.queuedItems.get(this.queuedItems.size() - 1);
                    }
                }
                // Ad pages are cleared before building so the new pages are not laid out around
                // stale ad positions; force turns on the build's progress display.
                clearAdPagesAndReinitAds();
                addPages(force);
            } else if (force) {
                // A forced refresh with no new items rebuilds the header only when the section's
                // placeholder changed; otherwise a refresh failure message is shown.
                if (placeholder != null && !placeholder.equals(this.placeholderItem)) {
                    insertPlaceholderPage();
                } else {
                    FlipboardActivity activity2 = (FlipboardActivity) getActivity();
                    activity2.getStatusBanner().showMessage(0, activity2.getString(R.string.refresh_failed_message));
                }
            }
        } else {
            // Finds lastItem by id; when lastItem is null or absent, index stays -1 and the scan
            // below starts at the first item. Example: lastItem at position 7 of 10 items means
            // only positions 8 and 9 are considered.
            int index = -1;
            if (this.lastItem != null) {
                FeedItem item2 = this.lastItem;
                int position = 0;
                for (FeedItem feedItem : items) {
                    if (feedItem.id != null && item2.id != null && feedItem.id.equals(item2.id)) {
                        index = position;
                        break;
                    }
                    position++;
                }
            }
            if (index + 1 < items.size()) {
                boolean added = false;
                for (FeedItem feedItem2 : items.subList(index + 1, items.size())) {
                    // Same filters as onCreate, but placeholders are excluded here instead of
                    // section covers.
                    if (!(feedItem2.id == null || this.section.isItemHidden(feedItem2) || (this.showOnlyUnread && feedItem2.read))) {
                        if (!(feedItem2.isPlaceholder() || this.manager.getSectionStore().isItemFiltered(feedItem2, null))) {
                            addValidItem(feedItem2);
                            added = true;
                        }
                        if (feedItem2.openDetail) {
                            this.pendingDetailItem = feedItem2;
                        }
                    }
                }
                // Pages are built only when fewer than five remain ahead of the current one;
                // otherwise the items wait in the queue.
                if (added && needsMorePages()) {
                    addPages(false);
                }
            } else if (force && FlipboardManager.instance.debugEnabled) {
                FlipboardActivity activity2 = (FlipboardActivity) getActivity();
                activity2.getStatusBanner().showMessage(0, activity2.getString(R.string.refresh_failed_message) + " oops");
            }
            if (!this.queuedItems.isEmpty()) {
                this.lastItem = this.queuedItems.get(this.queuedItems.size() - 1);
            }
        }
        reorderDuplicateItems(this.queuedItems);
    }

    /**
     * Opens the item flagged for detail once. An item with a detail link and a routing type other
     * than NONE opens in DetailActivity, anything else in DetailActivityStayOnRotation; the ad
     * manager's page count is passed so ad spacing carries into the detail screens.
     */
    final void openPendingItem() {
        if (this.pendingDetailItem != null) {
            boolean hasWebDetail;
            Intent internalNextDetail;
            DetailType detailType = DetailRouting.getDetailType(getActivity(), this.pendingDetailItem);
            if (this.pendingDetailItem.detailLink == null || detailType == DetailType.NONE) {
                hasWebDetail = false;
            } else {
                hasWebDetail = true;
            }
            if (hasWebDetail) {
                internalNextDetail = new Intent(getActivity(), DetailActivity.class);
            } else {
                internalNextDetail = new Intent(getActivity(), DetailActivityStayOnRotation.class);
            }
            if (this.adManager != null) {
                internalNextDetail.putExtra("pages_since_last_ad", this.adManager.getCount());
            }
            internalNextDetail.putExtra("extra_item_ids", new String[]{this.pendingDetailItem.id});
            startDetailActivity(internalNextDetail, this.pendingDetailItem, null);
            this.pendingDetailItem = null;
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // The action bar belongs to the current page's view, so the menu is refreshed through it
        // and skipped when the page has none.
        FLActionBar bar = getActionBar();
        if (bar != null) {
            bar.updateMenu();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<Group> remaining = new ArrayList<Group>(this.groups);
        int currentPage = this.currentPageIndex;
        Iterator<Group> it = remaining.iterator();
        int i = 0;
        while (it.hasNext()) {
            if (it.next() instanceof Group.AdGroup) {
                it.remove();
                if (i <= currentPage && currentPage > 0) {
                    currentPage--;
                }
                continue;
            }
            i++;
        }
        outState.putInt("current_view_index", currentPage);
        outState.putParcelableArrayList("grouped_items", remaining);
    }

    /**
     * True from a user refresh that found no overlap until fixGap removes the old pages.
     */
    public final boolean hasGapPending() {
        return this.hasGap;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.section == null) {
            return null;
        }
        // Records this section as the one on screen in the manager's shared state.
        FlipboardManager.instance.currentState.sectionId = this.section.getSectionId();
        Context context = inflater.getContext();
        this.pager = new SectionPagerView(context);
        this.pager.addFlipListener(this);
        if (this.useScrubber) {
            this.scrubber = (SectionScrubber) View.inflate(context, R.layout.scrubber, null);
            String service = this.section.getServiceName();
            // Scrubber labels are hidden for one particular service name.
            if (service != null && service.equals("nytimes")) {
                this.scrubber.hideLabels();
            }
            this.manager.getSectionStore();
            // getSectionStore is called before the static getInitialPage, whose result becomes the
            // scrubber's starting position.
            this.scrubber.setPosition(SectionStore.getInitialPage());
            this.scrubber.setListener(this);
            this.scrubber.updatePlaybackState();
            container.addView(this.scrubber);
        }
        if (this.groups.isEmpty()) {
            Group firstGroup = null;
            List<Group> splitter = null;
            // The first page is the section's header if it has one, otherwise a group built from
            // the queue. A leading item of type "group" is instead split into several pages by
            // splitAlbumIntoGroups.
            if (this.section.hasHeaderItem()) {
                this.placeholderItem = this.section.getHeaderItem();
                firstGroup = new Group(this.section, getBackupFranchise(), this.placeholderItem, true);
                this.queuedItems.remove(this.placeholderItem);
            } else if (!this.queuedItems.isEmpty()) {
                FeedItem firstItem = this.queuedItems.get(0);
                if (firstItem == null || !firstItem.type.equals("group")) {
                    firstGroup = createGroup(this.queuedItems, Collections.<Group>emptyList(), getPagerWidth(), getPagerHeight(), true, false, false);
                } else {
                    splitter = splitAlbumIntoGroups(firstItem, Collections.<Group>emptyList());
                }
            }
            if (firstGroup != null) {
                appendGroup(firstGroup);
                ItemViewHolder holder = createViewForGroup(firstGroup);
                this.pager.addFlippableView(holder);
                // Only the first page is built synchronously; addPages hands the rest of the queue
                // to a background build.
                addPages(false);
            } else if (splitter != null) {
                FeedItem firstItem = this.queuedItems.get(0);
                if (!splitter.isEmpty()) {
                    for (Group group : splitter) {
                        appendGroup(group);
                        ItemViewHolder holder2 = createViewForGroup(group);
                        this.pager.addFlippableView(holder2);
                    }
                }
                // After a split, the group item itself leaves the queue because its images are
                // already on pages.
                this.queuedItems.remove(firstItem);
                addPages(false);
            } else {
                // With nothing to show, a loading page appears and the section is refreshed with
                // this fragment's callback.
                showLoadingView();
                showLoadingIfNeededOrRefresh();
                this.section.refresh(false, this.pageFetchCallback, false, null);
            }
            // The scrubber starts at one page even when a split produced several; later page
            // builds adjust the count.
            setScrubberCount(1);
        } else {
            // The saved index is clamped to the last group in case fewer groups survived.
            setCurrentPage(Math.min(this.currentPageIndex, this.groups.size() - 1));
            Group initialGroup = this.groups.get(this.currentPageIndex);
            int index = this.currentPageIndex;
            Point adSize = AdManager.getAdSize();
            DisplayFormats displayFormats = AdManager.log;
            Object[] objArr = new Object[2];
            objArr[0] = Integer.valueOf(this.currentPageIndex);
            objArr[1] = Boolean.valueOf(initialGroup instanceof Group.AdGroup);
            // An ad group with an image asset becomes an ad card sized by AdManager.getAdSize. An
            // ad group without an asset is skipped: index moves to the next group, and that
            // group's page is built instead.
            if (initialGroup instanceof Group.AdGroup) {
                AdPlacement placement = ((Group.AdGroup) initialGroup).placement;
                FranchiseGroupItem adCard = new FranchiseGroupItem(context, initialGroup, placement.ad);
                AdAsset adImage = placement.view;
                if (adImage != null) {
                    AdImageItemTablet item = (AdImageItemTablet) View.inflate(context, R.layout.ad_image_item_tablet, null);
                    item.setAd(adImage, adSize.x, adSize.y);
                    adCard.addItem(item);
                    adCard.fullBleed = true;
                    adCard.bindSection(this.section);
                    adCard.layoutItems();
                    displayFormats = AdManager.log;
                    objArr = new Object[1];
                    objArr[0] = Integer.valueOf(this.pager.getFlippableViews().size());
                    this.pager.addFlippableView(adCard);
                } else {
                    index++;
                    ItemViewHolder holder3 = buildGroupView(context, this.groups.get(index));
                    holder3.setScrubber(this.scrubber);
                    holder3.bindSection(this.section);
                    holder3.layoutItems();
                    this.pager.addFlippableView(holder3);
                }
            } else {
                // Ordinary pages are built as in createViewForGroup, using the inflater's context.
                ItemViewHolder holder = buildGroupView(context, initialGroup);
                if (initialGroup.showHeader) {
                    if (this.section.isTablet()) {
                        holder.addHeader();
                    }
                    holder.setHeader(this.section);
                }
                holder.setScrubber(this.scrubber);
                holder.bindSection(this.section);
                holder.layoutItems();
                this.pager.addFlippableView(holder);
            }
            int pageToRestore = this.currentPageIndex;
            setScrubberCount(this.groups.size());
            setScrubberPosition(this.currentPageIndex);
            // The background layout gets a copy of the groups, the index already built and the
            // page to restore, so later changes to groups do not affect it.
            ArrayList<Group> pendingGroups = new ArrayList<Group>(this.groups);
            FlipboardManager.instance.postBackground(new PageLayoutRunnable(this, pendingGroups, index, adSize, pageToRestore));
        }
        // The launch time is removed from the arguments so only the first view creation of this
        // fragment measures it.
        long pagerStartTime = getArguments().getLong("extra_intent_start_time");
        if (pagerStartTime > 0) {
            getArguments().remove("extra_intent_start_time");
            this.pager.getViewTreeObserver().addOnPreDrawListener(new StartTimeListener(this, pagerStartTime));
        }
        return this.pager;
    }

    private ItemViewHolder createViewForGroup(Group group) {
        // The header is added only on tablet sections, while setHeader runs for every group that
        // asks for one.
        ItemViewHolder holder = buildGroupView(getActivity(), group);
        if (group.showHeader) {
            if (this.section.isTablet()) {
                holder.addHeader();
            }
            holder.setHeader(this.section);
        }
        holder.setScrubber(this.scrubber);
        holder.bindSection(this.section);
        holder.layoutItems();
        return holder;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The scrubber is invisible on ad pages, gone on header pages, and visible otherwise.
        if (this.useScrubber) {
            this.scrubber.bringToFront();
            if (this.pager.getChildViewAt(this.pager.getCurrentIndex()) instanceof FranchiseGroupItem) {
                this.scrubber.setVisibility(View.INVISIBLE);
            } else if (this.pager.getChildViewAt(this.pager.getCurrentIndex()) instanceof ItemViewHolder) {
                if (((ItemViewHolder) this.pager.getChildViewAt(this.pager.getCurrentIndex())).header != null) {
                    this.scrubber.setVisibility(View.GONE);
                } else {
                    this.scrubber.setVisibility(View.VISIBLE);
                }
            } else {
                this.scrubber.setVisibility(View.VISIBLE);
            }
        }
        // The pending detail item opens only after the view exists.
        openPendingItem();
    }

    public final void setPendingState(Bundle pendingState) {
        // Takes effect only if called before onCreate, and only when the system supplies no saved
        // state.
        this.pendingState = pendingState;
    }

    @Override
    public final void onDestroyView() {
        if (this.pager != null) {
            this.pager.removeFlipListener(this);
            this.totalFlipCount += this.pager.flipCount;
            this.flipCount += this.pager.flipCount;
            this.maxSectionDepth = Math.max(this.pager.maxReached, this.maxSectionDepth);
            this.pager = null;
        }
        if (this.adManager != null && this.adListener != null) {
            // Clearing adListener lets ensureAdsLoaded register a new listener when the next view
            // is created.
            this.adManager.removeObserver(this.adListener);
            this.adListener = null;
        }
        this.section.setLoading(false);
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (!(this.section == null || this.sectionListener == null)) {
            this.section.removeObserver(this.sectionListener);
        }
        if (this.pager != null) {
            this.pager.removeFlipListener(this);
        }
        if (!(this.audioPlayer == null || this.audioListener == null)) {
            this.audioPlayer.removeObserver(this.audioListener);
        }
        if (this.adManager != null) {
            if (this.adListener != null) {
                this.adManager.removeObserver(this.adListener);
                this.adListener = null;
            }
            this.adManager.clearAd();
        }
        if (this.scrubber != null) {
            this.scrubber.setListener(null);
        }
        if (this.sectionEvent != null) {
            this.sectionEvent.put("sectionIdentifier", this.section.getSectionId());
            this.sectionEvent.put("partnerID", this.section.getPartnerId());
            if (this.viewCartCount > 0 || this.section.getMeta().shareUrl != null) {
                this.sectionEvent.put("viewCart", Integer.valueOf(this.viewCartCount));
            }
            int cartCount = FlipboardManager.instance.getCartCount();
            if (cartCount > 0 || this.section.getMeta().shareUrl != null) {
                this.sectionEvent.put("addToCart", Integer.valueOf(cartCount));
            }
            this.sectionEvent.duration = this.layoutViewDuration + this.resultActiveTime;
            this.sectionEvent.put("layoutViewDuration", Double.valueOf(((double) this.layoutViewDuration) / 1000.0d));
            this.sectionEvent.put("totalFlipCount", Integer.valueOf(this.totalFlipCount));
            this.sectionEvent.put("flipCount", Integer.valueOf(this.flipCount + 1));
            this.sectionEvent.put("maxSectionDepth", Integer.valueOf(this.maxSectionDepth));
            if (this.section.getStrategy() != null) {
                this.sectionEvent.put("strategy", this.section.getStrategy());
            }
            this.sectionEvent.send();
        }
    }

    @Override
    public final void onPause() {
        // Adds the time since the last onResume and closes any open franchise event with the
        // "pause" exit.
        this.layoutViewDuration += SystemClock.elapsedRealtime() - this.resumeTimestamp;
        endFranchiseEvent("pause");
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // A section that is no longer available in the store finishes the activity.
        if (!(this.section == null || this.manager.getSectionStore().isSectionAvailable(this.section) || activity == null)) {
            activity.finish();
        }
        this.resumeTimestamp = SystemClock.elapsedRealtime();
        // The current page view is resumed only when the store has items and is started in every
        // case; a franchise event restarts for the current page if none is active.
        ItemViewHolder holder = (ItemViewHolder) this.pager.getChildViewAt(this.pager.getCurrentIndex());
        if (holder != null) {
            if (FlipboardManager.instance.getSectionStore() != null && FlipboardManager.instance.getSectionStore().getItems().size() > 0) {
                holder.resume();
            }
            holder.start();
        }
        int currentIndex = this.pager.getCurrentIndex();
        this.manager.postBackground(new ResumePageRunnable(this, currentIndex));
        if (currentIndex >= 0 && currentIndex < this.groups.size() && this.activeFranchiseGroup == null) {
            beginFranchiseEvent(this.groups.get(currentIndex));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void onItemClick(View v) {
        Intent intent = null;
        int groupPage = -1;
        if (!NetworkManager.instance.isConnected()) {
            FlipboardActivity activity = (FlipboardActivity) getActivity();
            Toaster.showError(activity, activity.getString(R.string.error_offline));
        } else if (!FlipboardManager.instance.isLoading() && !FlipboardManager.instance.isSyncing()) {
            FeedItem item = (FeedItem) v.getTag();
            // A view without a tagged item throws with the page, view position, section title and
            // group count, so the failure report shows where it came from.
            if (item == null) {
                int groupCount;
                Group group;
                if (this.pager != null) {
                    groupPage = this.pager.getCurrentIndex();
                    groupCount = this.pager.getViewCount();
                    group = this.groups.get(groupPage);
                } else {
                    group = null;
                    groupCount = -1;
                }
                throw new RuntimeException(StringFormat.format("Item is null. View is of %s on page %d/%d on pos %dx%d in section %s. There are %d groups, group on that page: %s", v.getClass(), Integer.valueOf(groupPage), Integer.valueOf(groupCount), Integer.valueOf(v.getLeft()), Integer.valueOf(v.getTop()), this.section.getTitle(), Integer.valueOf(this.groups.size()), group));
            }
            if (item.type.equals("section") && item.sectionRef != null && item.sectionRef.key != null) {
                Section section = new Section(item.sectionRef.key, item.sectionRef.title, item.sectionRef.service, item.sectionRef.getImage(), item.sectionRef.flag);
                // The tapped section is added to the store only if it is not already there.
                if (this.manager.getSectionStore().getSection(section.getSectionId()) == null) {
                    this.manager.getSectionStore().addSection(section);
                }
                Bundle args = new Bundle();
                args.putString("source", "sectionItem");
                args.putString("originSectionIdentifier", this.section.getSectionId());
                startActivity(section.getIntent(getActivity(), args));
            } else if (item.type.equals("status")) {
                if (FlipboardApplication.instance.isTablet()) {
                    ItemActions.showItemPopup(v, this.section, item, item);
                } else {
                    ItemActions.openItem(item, this.section, (FlipboardActivity) getActivity());
                }
            } else {
                // On phones without the detail-to-detail preference, only the tapped item opens;
                // in every other case the detail screen gets the ids of all pages' items in page
                // order so it can move between them.
                if (!FlipboardManager.instance.prefs.getBoolean("detail_to_detail_on_phone", false) && !FlipboardApplication.instance.isTablet()) {
                    if (item.type.equals("video")) {
                        VideoUtil.playVideo(getActivity(), item, this.section.getSectionId());
                    } else {
                        boolean openOnWeb;
                        DetailType detailType = DetailRouting.getDetailType(getActivity(), item);
                        if (item.detailLink == null || detailType == DetailType.NONE) {
                            openOnWeb = false;
                        } else {
                            openOnWeb = true;
                        }
                        if (openOnWeb) {
                            intent = new Intent(getActivity(), DetailActivity.class);
                        } else {
                            intent = new Intent(getActivity(), DetailActivityStayOnRotation.class);
                        }
                        intent.putExtra("sid", this.section.getSectionId());
                    }
                } else {
                    intent = new Intent(getActivity(), DetailActivity.class);
                    List<String> ids = new ArrayList<String>();
                    int index = 0;
                    // index counts groups and is used as the pager view index. Section and status
                    // items are skipped; an album contributes only as many image ids as its view
                    // lays out, and an item without an id contributes its subitems' ids.
                    for (Group group2 : this.groups) {
                        for (FeedItem feedItem : group2.items) {
                            if (!(feedItem.type.equalsIgnoreCase("section") || feedItem.type.equalsIgnoreCase("status"))) {
                                if (feedItem.type.equals("album")) {
                                    FlipViewContainer pager = getPager();
                                    if (pager != null) {
                                        ItemViewHolder baseGroupItem = (ItemViewHolder) pager.getChildViewAt(index);
                                        if (baseGroupItem != null) {
                                            View rootView = baseGroupItem.itemViews.get(0);
                                            if (rootView instanceof AlbumItem) {
                                                int count = Math.min(((AlbumItem) rootView).getLayout().getCount(), feedItem.albumImages.size());
                                                for (int j = 0; j < count; j++) {
                                                    ids.add(feedItem.albumImages.get(j).id);
                                                }
                                            }
                                        }
                                    }
                                } else if (feedItem.id != null) {
                                    ids.add(feedItem.id);
                                } else if (feedItem.subitems != null) {
                                    for (FeedItem subitem : feedItem.subitems) {
                                        ids.add(subitem.id);
                                    }
                                }
                            }
                        }
                        index++;
                    }
                    String[] itemIds = new String[ids.size()];
                    ids.toArray(itemIds);
                    intent.putExtra("extra_item_ids", itemIds);
                    intent.putExtra("sid", this.section.getSectionId());
                }
                if (intent != null) {
                    if (this.adManager != null) {
                        intent.putExtra("pages_since_last_ad", this.adManager.getCount());
                    }
                    startDetailActivity(intent, item, v);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startDetailActivity(Intent intent, FeedItem item, View v) {
        Analytics.trackOpen(item);
        intent.putExtra("sid", this.section.getSectionId());
        intent.putExtra("extra_current_item", item.id);
        if (FlipboardApplication.instance.isTablet() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && v != null) {
            int[] loc = new int[2];
            v.getLocationInWindow(loc);
            Bundle options = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
            getActivity().startActivityForResult(intent, 20034, options);
        } else {
            getActivity().startActivityForResult(intent, 20034);
            if (item.type.equals("image")) {
                getActivity().overridePendingTransition(R.anim.image_fade_in, 0);
            }
        }
    }

    /**
     * Sets the page index, removes a stale gap if possible, then updates the franchise event. A
     * page of the same franchise keeps the open event but becomes its group, so the page index
     * reported at the end is the latest one; another franchise, or a page without info, ends the
     * event.
     */
    final void setCurrentPage(int currentPage) {
        this.currentPageIndex = currentPage;
        fixGap();
        if (currentPage < this.groups.size()) {
            Group group = this.groups.get(currentPage);
            if (group.info != null) {
                if (this.activeFranchiseGroup == null) {
                    beginFranchiseEvent(group);
                } else if (group.sameFranchise(this.activeFranchiseGroup)) {
                    this.activeFranchiseGroup = group;
                } else {
                    endFranchiseEvent("change_page");
                    beginFranchiseEvent(group);
                }
            } else {
                endFranchiseEvent("change_page");
            }
        }
    }

    private void beginFranchiseEvent(Group group) {
        // Only groups with franchise info start an event; the page count is recorded when
        // positive, and the item's franchise properties are copied as string fields.
        if (group.info != null) {
            this.franchiseEvent = new UsageEvent("franchise");
            this.activeFranchiseGroup = group;
            this.franchiseEvent.put("action", "displayed");
            this.franchiseEvent.put("sectionIdentifier", this.section.getSectionId());
            if (group.info.totalPages > 0) {
                this.franchiseEvent.put("numPages", Integer.valueOf(group.info.totalPages));
            }
            FeedItem item = group.info.item;
            if (item.franchiseProperties != null) {
                for (String key : item.franchiseProperties.keySet()) {
                    this.franchiseEvent.put(key, item.franchiseProperties.getString(key));
                }
            }
        }
    }

    public final void notifyClosed() {
        // Ends any open franchise event with the "close" exit.
        endFranchiseEvent("close");
    }

    private void endFranchiseEvent(String exitMethod) {
        // Does nothing without an open event. The page within the franchise is recorded only when
        // its index is above 0, and duration runs from the event's start time to now.
        if (this.franchiseEvent != null) {
            this.franchiseEvent.put("exitMethod", exitMethod);
            this.franchiseEvent.put("exitSectionIdentifier", null);
            if (this.activeFranchiseGroup.info.index > 0) {
                this.franchiseEvent.put("pageInFranchise", Integer.valueOf(this.activeFranchiseGroup.info.index));
            }
            this.franchiseEvent.duration = System.currentTimeMillis() - this.franchiseEvent.startTime;
            this.franchiseEvent.send();
            this.franchiseEvent = null;
            this.activeFranchiseGroup = null;
        }
    }

    final void fixGap() {
        // Removes old pages after a gap, only while the user is before the gap and no flips are
        // pending. Views and groups are removed from the end in pairs until gapIndex groups
        // remain. Example: 8 groups with gapIndex 3 remove 5 pages; appending then resumes after
        // gapEndItem.
        if (this.hasGap && this.gapIndex > this.currentPageIndex && this.pager.getPendingFlips() == 0) {
            DisplayFormats displayFormats = templatesLog;
            String message = "Section had a gap before index " + this.gapIndex + ", nuking " + (this.groups.size() - this.gapIndex) + " pages";
            hideLoadingView();
            while (this.groups.size() > this.gapIndex) {
                String removeMessage = "Removing page at index " + (this.pager.getViewCount() - 1);
                this.pager.removeFlippableViewAt(this.pager.getViewCount() - 1);
                this.groups.remove(this.groups.size() - 1);
            }
            String leftMessage = "Pages left after nuke: " + this.groups.size();
            this.hasGap = false;
            this.gapIndex = 0;
            this.lastItem = this.gapEndItem;
            this.gapEndItem = null;
            this.section.setLoading(false);
            this.section.setRefreshing(false);
        }
    }

    public final void markPageItemsRead(int pageIndex) {
        // Marks a page's items read only in sections that track reads. The index must fall within
        // groups and the pager must have a view there; every selectable view with a trackable
        // unread item is recorded and an ItemRunnable is posted for it. The page's franchise item
        // is recorded too, and a final recordView with no item is made even for an out-of-range
        // page.
        if (this.markReadVisible) {
            if (pageIndex >= 0) {
                DisplayFormats displayFormats = templatesLog;
                Object[] objArr = new Object[1];
                objArr[0] = Integer.valueOf(pageIndex);
            }
            if (pageIndex >= 0 && this.groups != null && pageIndex < this.groups.size()) {
                View view = this.pager.getChildViewAt(pageIndex);
                if (view != null) {
                    List<Selectable> selectables = new ArrayList<Selectable>();
                    SectionPagerView.collectSelectables(view, selectables);
                    for (Selectable s : selectables) {
                        FeedItem item = s.getFeedItem();
                        if (item.trackable && !item.read) {
                            FlipboardManager.instance.recordView(this.section, item);
                            this.manager.post(new ItemRunnable(this, s));
                        }
                    }
                    Group markedPage = this.groups.get(pageIndex);
                    FeedItem franchiseItem;
                    if (markedPage.info == null) {
                        franchiseItem = null;
                    } else {
                        franchiseItem = markedPage.info.item;
                    }
                    if (franchiseItem != null && franchiseItem.trackable && !franchiseItem.read) {
                        FlipboardManager.instance.recordView(this.section, franchiseItem);
                    }
                }
            }
            FlipboardManager.instance.recordView(this.section, null);
        }
    }

    final boolean needsMorePages() {
        this.manager.trace("SectionFragment:needMorePages");
        // True when fewer than five pages follow the current one. Example: 10 groups and page 5
        // give 9 - 5 = 4, so more are needed; without a pager it is false.
        return getPager() != null && (this.groups.size() - 1) - this.currentPageIndex < 5;
    }

    /**
     * Lays an album's images over as many pages as needed, working on a copy so the album keeps
     * its images. The loop relies on createGroup removing the images it places; only the first
     * page gets articleFranchiseOnly. Each page's GroupInfo carries the album title, the first
     * franchise subtitle and its page index, and totalPages is set once all pages exist.
     */
    List<Group> splitAlbumIntoGroups(FeedItem albumItem, List<Group> existingGroups) {
        List<Group> subgroups = new ArrayList<Group>();
        List<FeedItem> albumImages = new ArrayList<FeedItem>(albumItem.albumImages);
        int index = 0;
        while (!albumImages.isEmpty()) {
            Group group = createGroup(albumImages, existingGroups, getPagerWidth(), getPagerHeight(), true, true, subgroups.isEmpty());
            if (group != null) {
                GroupInfo info = new GroupInfo(albumItem);
                info.title = albumItem.title;
                if (albumItem.franchiseRefs != null && albumItem.franchiseRefs.size() > 0) {
                    info.subtitle = albumItem.franchiseRefs.get(0).subtitle;
                }
                info.index = index;
                group.setInfo(info);
                subgroups.add(group);
                index++;
            }
        }
        for (Group group2 : subgroups) {
            group2.info.totalPages = subgroups.size();
        }
        return subgroups;
    }

    /**
     * The addingPages flag allows only one page build at a time, shared with
     * tryCreateAndInsertAdPage. The flag is cleared here only when there is nothing to add.
     * Otherwise it is left set when the work goes to BuildGroupsRunnable.
     */
    final void addPages(boolean withProgress) {
        boolean fromPending = true;
        this.manager.trace("SectionFragment:addPages");
        if (getActivity() != null && this.addingPages.compareAndSet(false, true)) {
            // Pending items from a refresh take priority and are built from page 0 with no
            // existing groups to score against; otherwise the queue is appended at the end, scored
            // against a snapshot of the current groups.
            if (this.pendingItems.isEmpty()) {
                fromPending = false;
            }
            List<FeedItem> items;
            ArrayList<Group> existingGroups;
            int startIndex;
            if (fromPending) {
                items = this.pendingItems;
                existingGroups = new ArrayList<Group>();
                startIndex = 0;
            } else {
                items = this.queuedItems;
                startIndex = this.groups.size();
                existingGroups = new ArrayList<Group>(this.groups);
            }
            if (items.isEmpty()) {
                this.addingPages.set(false);
            } else {
                // The background build gets a copy to work through plus the original list.
                ArrayList<FeedItem> itemsCopy = new ArrayList<FeedItem>(items);
                FlipboardManager.instance.postBackground(new BuildGroupsRunnable(this, startIndex, itemsCopy, existingGroups, items, fromPending, withProgress));
            }
        }
    }

    private void appendGroup(Group group) {
        // Appending goes through addGroupAt so the franchise, gap and loading bookkeeping runs for
        // restored and header pages too.
        addGroupAt(this.groups.size(), group);
    }

    final void addGroupAt(int index, Group group) {
        this.manager.trace("addGroup with index");
        // A page inserted at the current index starts a franchise event when none is open.
        if (index == this.currentPageIndex && this.activeFranchiseGroup == null) {
            beginFranchiseEvent(group);
        }
        this.groups.add(index, group);
        DisplayFormats displayFormats = templatesLog;
        String message = "Adding group at index " + index;
        // Inserting at or before the gap pushes the gap one page later, keeping it on the first
        // old page.
        if (this.hasGap && index <= this.gapIndex) {
            this.gapIndex++;
            String gapMessage = "Gap moved, now at " + this.gapIndex;
        }
        new HashMap<String, Object>();
        // The first page to arrive replaces the loading page; when it is the only group, ads are
        // started and impressions tracked for it.
        if (this.loadingShown) {
            hideLoadingView();
            if (this.groups.size() == 1) {
                ensureAdsLoaded(this.pager != null ? this.pager.getCurrentIndex() : 0);
                trackAdImpressions(index);
            }
        }
    }

    final FlipViewContainer getPager() {
        // Reads child 0 of the fragment's root view; null when the fragment has no view.
        ViewGroup view = (ViewGroup) getView();
        return view != null ? (FlipViewContainer) view.getChildAt(0) : null;
    }

    /**
     * For each duplicate item with a dedup key, removes every non-duplicate with the same key,
     * scanning from the end. If a removed item is the section's default item, the duplicate takes
     * its place. Example: [X, A, D] where D duplicates X's key removes X; if X is the default item
     * the list becomes [D, A].
     */
    final void reorderDuplicateItems(List<FeedItem> items) {
        LinkedList<FeedItem> duplicateItems = new LinkedList<FeedItem>();
        for (FeedItem feedItem : items) {
            if (feedItem.isDuplicate) {
                duplicateItems.add(feedItem);
            }
        }
        for (FeedItem duplicateItem : duplicateItems) {
            if (duplicateItem.dedupKey != null) {
                int i = items.size();
                while (true) {
                    int i2 = i - 1;
                    if (i <= 0) {
                        break;
                    }
                    FeedItem oldItem = items.get(i2);
                    if (!(oldItem.isDuplicate || !duplicateItem.dedupKey.equals(oldItem.dedupKey))) {
                        items.remove(i2);
                        if (oldItem.id.equals(this.section.getDefaultItem().id) && oldItem.dedupKey.equalsIgnoreCase(this.section.getDefaultItem().dedupKey)) {
                            items.remove(duplicateItem);
                            items.add(i2, duplicateItem);
                        }
                    }
                    i = i2;
                }
            }
        }
    }

    /**
     * The down event flips the page, and the matching up event is reported as handled too.
     */
    public final boolean handleVolumeKey(KeyEvent event) {
        // Volume up flips back and volume down flips forward, and only while the view exists.
        if (event.getAction() == KeyEvent.ACTION_DOWN && getView() != null) {
            FlipViewContainer pager = getPager();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    pager.flipPrevious();
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    pager.flipNext();
                    return true;
                default:
                    break;
            }
        }
        // Any other key and any down event without a view are reported as not handled.
        return event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    @Override
    public final void onPageSelected(int index) {
        ViewGroup container = (ViewGroup) getView();
        if (!(container == null || (this.pager.getChildViewAt(index) instanceof FranchiseGroupItem))) {
            ((SectionPagerView) container.getChildAt(0)).setCurrentIndex(index);
        }
        this.manager.postBackground(new ScrubberPositionNotifier(this, index));
    }

    @Override
    public final void onPagerIdle() {
        FlipViewContainer pager = getPager();
        if (pager != null) {
            setScrubberPosition(pager.getCurrentIndex());
            setCurrentPage(pager.getCurrentIndex());
            pager.refreshViewPositions();
            if (pager.getCurrentIndex() >= pager.getViewCount() - 5) {
                addPages(false);
            }
            int currentPage = this.currentPageIndex;
            this.manager.postBackground(new ScrubberPositionSetter(this, currentPage));
        }
    }

    public final void onLeftScrubberLabelClicked(View v) {
        // Flips to the first page and resets the scrubber through a task posted on the pager's
        // flip handler.
        FlipViewContainer pager = getPager();
        if (pager != null) {
            pager.flipToStart();
            SectionScrubber scrubber = this.scrubber;
            if (scrubber != null) {
                pager.getFlipHandler().post(new ScrubberResetter(this, scrubber));
            }
        }
    }

    public final void onRightScrubberLabelClicked(View v) {
        // Moves the scrubber to the pager's last index through a task posted on the flip handler.
        FlipViewContainer pager = getPager();
        if (pager != null) {
            int lastIndex = pager.getLastIndex();
            SectionScrubber scrubber = this.scrubber;
            if (scrubber != null) {
                pager.getFlipHandler().post(new ScrubberSeeker(this, scrubber, lastIndex));
            }
        }
    }

    /**
     * Builds one page from the front of newItems and removes the items it uses; returns null for
     * an empty list. A franchise selected in settings is used alone if enough items remain;
     * otherwise it is used only when backfill is false, in which case null is returned. Without a
     * forced choice, the new-layout setting uses one fixed franchise, an album gets its own page,
     * and otherwise franchises are scored.
     */
    final Group createGroup(List<FeedItem> newItems, List<Group> existingGroups, int width, int height, boolean allowListFranchise, boolean backfill, boolean articleFranchiseOnly) {
        Group group;
        if (newItems.isEmpty()) {
            group = null;
        } else {
            boolean portrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            if (SettingsActivity.activeFranchise != null) {
                if (SettingsActivity.activeFranchise.getMinItemCount() <= newItems.size()) {
                    group = new Group(this.section, SettingsActivity.activeFranchise, newItems, null, portrait, width, height);
                    for (FeedItem item : group.items) {
                        if ("list".equals(item.type)) {
                            newItems.removeAll(item.subitems);
                            continue;
                        }
                        newItems.remove(item);
                    }
                    return group;
                }
                if (!backfill) {
                    return null;
                }
            }
            existingGroups.size();
            List<Franchise> validFranchises = new ArrayList<Franchise>();
            // Sections without a service name, or with either of two named services, count as
            // having subsections; on tablets such sections also leave the backup franchise out of
            // the choice.
            boolean hasSubsections = this.section.getServiceName() == null || this.section.getServiceName().equals("nytimes") || this.section.getServiceName().equals("ft");
            boolean hasLocalNews = hasSubsections && FlipboardApplication.instance.isTablet();
            for (Franchise franchise : FlipboardApplication.instance.franchises) {
                // Hidden franchises never qualify. Before the first page exists, a franchise
                // qualifies only if it shows on phones, or shows on tablets when the section has
                // no subsections.
                if (!franchise.hidden && (!this.groups.isEmpty() || (franchise.showOnTablet && !hasSubsections) || franchise.showOnPhone) && (!hasLocalNews || franchise != getBackupFranchise())) {
                    validFranchises.add(franchise);
                }
            }
            group = null;
            if (this.section.getSettings().useNewLayout) {
                Franchise franchise2 = FlipboardApplication.instance.isTablet() ? FlipboardApplication.instance.getFranchise("NYTMostEmailed") : getBackupFranchise();
                group = new Group(this.section, franchise2, newItems, null, portrait, width, height);
                // Enumerated pages continue numbering from the latest group with an offset.
                // Example: last offset 4 gives this group 5; with none found, -1 + 1 gives 0.
                int lastOffset = -1;
                for (int i = existingGroups.size() - 1; i >= 0 && lastOffset == -1; i--) {
                    Group g = existingGroups.get(i);
                    if (g.offset >= 0) {
                        lastOffset = g.offset;
                    }
                }
                group.offset = lastOffset + 1;
            } else {
                FeedItem first = newItems.get(0);
                // A leading album with images fills its own page; an empty album is dropped from
                // the list.
                if (first.type.equals("album")) {
                    if (first.albumImages != null && !first.albumImages.isEmpty()) {
                        group = new Group(this.section, getBackupFranchise(), first, false);
                    } else {
                        newItems.remove(first);
                    }
                }
                if (group == null) {
                    group = createGroupFromFranchises(newItems, existingGroups, validFranchises, width, height, portrait, backfill, articleFranchiseOnly);
                }
            }
            if (group == null) {
                // With no scored layout, one item becomes a single-item page in the backup
                // franchise when allowed.
                if (allowListFranchise) {
                    group = new Group(this.section, getBackupFranchise(), newItems.remove(0), false);
                } else {
                    group = null;
                }
            } else {
                // Items used by the page leave newItems: a list item removes its subitems, any
                // other item removes itself.
                for (FeedItem item : group.items) {
                    if ("list".equals(item.type)) {
                        newItems.removeAll(item.subitems);
                        continue;
                    }
                    newItems.remove(item);
                }
                if (templatesLog.isEnabled()) {
                    int displayWith = AndroidUtil.getScreenWidth();
                    int displayHeight = AndroidUtil.getScreenHeight();
                    List<LayoutSlot> slots = group.franchise.getSlots(portrait);
                    DisplayFormats displayFormats = templatesLog;
                    Object[] objArr = new Object[2];
                    objArr[0] = group.franchise.name;
                    objArr[1] = group.franchise.id;
                    for (int slotIndex = 0; slotIndex < group.items.size(); slotIndex++) {
                        StringBuilder buf = new StringBuilder();
                        FeedItem item = group.items.get(slotIndex);
                        int score = Group.measure(displayWith, displayHeight, slots.get(slotIndex), item, portrait);
                        objArr = new Object[6];
                        objArr[0] = Integer.valueOf(item.hashCode());
                        objArr[1] = Integer.valueOf(score);
                        objArr[2] = item.type;
                        objArr[3] = item.id;
                        objArr[4] = item.title;
                        objArr[5] = buf;
                    }
                    objArr = new Object[1];
                    objArr[0] = Integer.valueOf(group.score);
                }
            }
        }
        return group;
    }

    private Group createGroupFromFranchises(List<FeedItem> newItems, List<Group> existingGroups, List<Franchise> franchises, int width, int height, boolean portrait, boolean backfill, boolean articleFranchiseOnly) {
        // Scores a candidate page for every franchise with enough items and keeps the highest
        // score; on a tie the earlier franchise wins.
        int pageCount = existingGroups.size();
        Group group = null;
        Pagebox accept = null;
        Iterator<Pagebox> pageboxes = this.candidateFranchises.iterator();
        // Takes the first enabled candidate pagebox with a layout and items whose layout count is
        // at most the number of pages already built, so a pagebox appears only after that many
        // pages.
        while (accept == null && pageboxes.hasNext()) {
            Pagebox nl = pageboxes.next();
            PageboxLayout plo = nl.getLayout();
            if (plo != null && nl.items != null && !nl.items.isEmpty() && plo.count <= pageCount && nl.enabled) {
                accept = nl;
            }
        }
        // score penalties for sharing tags with the franchises of the most recent pages, nearest page first
        int[] tagPenalties;
        // Index 0 is the page just before the new one, so on tablets sharing a tag with it costs
        // 500, split over the franchise's tags.
        if (FlipboardApplication.instance.isTablet()) {
            tagPenalties = new int[]{500, 100, 120, 400, 10};
        } else {
            tagPenalties = new int[]{70, 20, 10, 5, 5};
        }
        for (Franchise nl : franchises) {
            if (nl.getMinItemCount() <= newItems.size()) {
                // A franchise with frequency f is skipped if one of the last ceil(1/f) - 1 pages
                // used it. Example: 10 pages and f = 0.25 give minIndex 4 and limit 6, so pages 9,
                // 8 and 7 are checked.
                if (!backfill && nl.frequency > 0.0f) {
                    int minIndex = Math.min((int) Math.ceil(1.0f / nl.frequency), existingGroups.size() - 1);
                    int limit = existingGroups.size() - minIndex;
                    boolean usedRecently = false;
                    for (int pagesBack = existingGroups.size() - 1; pagesBack > limit; pagesBack--) {
                        if (existingGroups.get(pagesBack).franchise == nl) {
                            usedRecently = true;
                            break;
                        }
                    }
                    if (usedRecently) {
                        continue;
                    }
                }
                Group candidateGroup = new Group(this.section, nl, newItems, accept, portrait, width, height);
                // While backfilling the first album page, pinned franchises get a large penalty.
                if (backfill && articleFranchiseOnly && nl.pinned) {
                    candidateGroup.score -= 10000;
                }
                if (!backfill) {
                    // Pages one to four back are compared; each shared tag pair subtracts that
                    // distance's penalty divided by the franchise's tag count. Example on a
                    // tablet: two tags, one shared with the previous page, costs 500 / 2 = 250.
                    for (int pagesBack = existingGroups.size() - 1; pagesBack >= 0; pagesBack--) {
                        Group g = existingGroups.get(pagesBack);
                        int distance = existingGroups.size() - pagesBack;
                        if (distance == tagPenalties.length) {
                            break;
                        }
                        for (String tag : nl.tags) {
                            for (String otherTag : g.franchise.tags) {
                                if (tag.equals(otherTag)) {
                                    candidateGroup.score -= tagPenalties[distance - 1] / nl.tags.size();
                                }
                            }
                        }
                    }
                }
                // While backfilling, a layout that would leave exactly one item behind gets a
                // heavy penalty.
                if (backfill && newItems != null && newItems.size() - candidateGroup.items.size() == 1) {
                    candidateGroup.score -= 20000;
                }
                if (group != null && group.score >= candidateGroup.score) {
                    candidateGroup = group;
                }
                group = candidateGroup;
            }
        }
        // The accepted pagebox is removed from the candidates so later pages do not reuse it; with
        // none accepted, removing null leaves the list as it was.
        this.candidateFranchises.remove(accept);
        return group;
    }

    final ItemViewHolder buildGroupView(Context context, Group g) {
        // Creates the view for one page. The holder's mode follows the first of image, video,
        // section and audio found in the group; full screen is requested only for images on
        // tablets, and the holder reports whether it applied.
        ItemViewHolder holder = new ItemViewHolder(context, g);
        boolean fullScreen = false;
        if (g.hasType("image")) {
            holder.useImage();
            fullScreen = FlipboardApplication.instance.isTablet();
        } else if (g.hasType("video")) {
            holder.useVideo();
        } else if (g.hasType("section")) {
            holder.useSection();
        } else if (g.hasType("audio")) {
            holder.useAudio();
        }
        boolean isFullScreen = holder.setFullScreen(fullScreen);
        boolean portrait_layout = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        for (int i = 0; i < g.items.size(); i++) {
            FeedItem item = g.items.get(i);
            String type = item.type;
            // An unsupported item is drawn as a status from its first subitem; with no subitems
            // the whole page gets no view.
            if (!supportedItemTypes.contains(type)) {
                DisplayFormats displayFormats = templatesLog;
                Object[] objArr = new Object[1];
                objArr[0] = item;
                type = "status";
                if (item.subitems == null || item.subitems.size() <= 0) {
                    return null;
                }
                item = item.subitems.get(0);
            }
            // Slot i of the franchise layout for the current orientation describes item i, so
            // items and slots must line up.
            LayoutSlot slot = g.franchise.getSlots(portrait_layout).get(i);
            // In portrait the slot's tablet flag decides highlighting, in landscape its phone
            // flag; a highlighted item always qualifies.
            boolean highlightable = (portrait_layout && slot.tablet) || (!portrait_layout && slot.phone) || item.highlighted;
            boolean hasImage = item.getImageUrl() != null && item.getImageUrl().length() > 0;
            boolean hasLogo = item.getThumbnailUrl() != null && item.getThumbnailUrl().length() > 0;
            ViewGroup itemView;
            if (type.equals("pagebox")) {
                PageboxLayout plo = g.pagebox.getLayout();
                if (plo.type.equals("pageboxList")) {
                    itemView = (PageboxList) View.inflate(context, R.layout.pagebox_list_item_tablet, null);
                } else if (plo.type.equals("pageboxGrid")) {
                    itemView = (ViewGroup) View.inflate(context, R.layout.pagebox_grid_item_tablet, null);
                } else {
                    itemView = null;
                }
                holder.addItem(itemView);
            } else if (type.equals("status")) {
                itemView = (StatusItem) View.inflate(context, R.layout.status_item_tablet, null);
                holder.addItem(itemView);
            } else if (type.equals("image") || (type.equals("post") && !hasImage && !hasLogo && item.getImage() != null)) {
                ImageItem iitem = (ImageItem) View.inflate(context, R.layout.image_item_tablet, null);
                iitem.findViewById(R.id.item).setTag(item);
                iitem.setFullScreen(isFullScreen);
                iitem.setSingle(g.items.size() == 1);
                iitem.setImage(ImageItem.imageFor(item, slot.getTitleStyle(portrait_layout), slot.getBodyStyle(portrait_layout)));
                holder.addItem(iitem);
                // A highlightable image that fills its slot without letterboxing makes the page
                // full bleed.
                if (highlightable && !iitem.isLetterboxed()) {
                    holder.fullBleed = true;
                }
                itemView = iitem;
            } else if (type.equals("post")) {
                if (this.section.getSettings().useNewLayout) {
                    PostItemTabletEnumerated enumerated = (PostItemTabletEnumerated) View.inflate(context, R.layout.post_item_tablet_enumerated, null);
                    itemView = enumerated;
                    holder.addItem(itemView);
                    // Enumerated posts are numbered from the group's offset. Example: the first
                    // item of a group with offset 5 shows 6.
                    enumerated.setIndex((i + 1) + g.offset);
                } else {
                    PostItem postItem = (PostItem) View.inflate(context, R.layout.post_item_tablet, null);
                    // A post is highlighted only when its slot allows it and the item suits the
                    // slot's title and body styles.
                    if (highlightable && item.isHighlightedFor(slot.getTitleStyle(portrait_layout), slot.getBodyStyle(portrait_layout))) {
                        postItem.highlight();
                        holder.fullBleed = true;
                    }
                    holder.addItem(postItem);
                    postItem.setTag(item);
                    itemView = postItem;
                }
            } else if (type.equals("album")) {
                if (item.albumImages != null && !item.albumImages.isEmpty()) {
                    AlbumItem aitem = (AlbumItem) View.inflate(context, R.layout.album_item_tablet, null);
                    itemView = aitem;
                    aitem.findViewById(R.id.item).setTag(item);
                    holder.addItem(itemView);
                    // An album alone on a page marks the holder as a single album.
                    if (i == 0 && g.items.size() == 1) {
                        holder.singleAlbum = true;
                    }
                } else {
                    itemView = null;
                }
            } else if (type.equals("video")) {
                ImageItem iitem = (ImageItem) View.inflate(context, R.layout.image_item_tablet, null);
                iitem.findViewById(R.id.item).setTag(item);
                iitem.setFullScreen(isFullScreen);
                iitem.setImage(ImageItem.imageFor(item, slot.getTitleStyle(portrait_layout), slot.getBodyStyle(portrait_layout)));
                iitem.setSingle(g.items.size() == 1);
                holder.addItem(iitem);
                if (highlightable && !iitem.isLetterboxed()) {
                    holder.fullBleed = true;
                }
                itemView = iitem;
            } else if (type.equals("audio")) {
                AudioItemTablet audioItem = (AudioItemTablet) View.inflate(context, R.layout.audio_item_tablet, null);
                itemView = audioItem;
                audioItem.findViewById(R.id.item).setTag(item);
                // A page with audio follows the audio player.
                subscribeAudio();
                holder.addItem(itemView);
            } else if (type.equals("list")) {
                itemView = (ListItemTablet) View.inflate(context, R.layout.list_item_tablet, null);
                holder.addItem(itemView);
            } else if (type.equals("section")) {
                itemView = (SectionItemTablet) View.inflate(context, R.layout.section_item_tablet, null);
                holder.addItem(itemView);
                holder.fullBleed = false;
            } else if (type.equals("sectionCover")) {
                // The cover view is kept in coverItem and forces a full screen, full-bleed cover
                // page.
                this.coverItem = (CoverSectionItemTablet) View.inflate(context, R.layout.section_cover_item_tablet, null);
                holder.addItem(this.coverItem);
                itemView = this.coverItem;
                holder.fullBleed = true;
                holder.setFullScreen(true);
                holder.showCover();
            } else {
                itemView = null;
            }
            // After an overlay refresh, hidden items have their content replaced by the overlay
            // layout.
            if (this.overlayPending && itemView != null && this.section.isItemHidden(item)) {
                itemView.removeAllViews();
                View.inflate(itemView.getContext(), R.layout.item_overlay_tablet, itemView);
            }
            View badge = itemView != null ? itemView.findViewById(R.id.badge) : null;
            if (badge != null && FlipboardManager.hideBadges) {
                badge.setVisibility(View.INVISIBLE);
            }
            // A long press on an item opens its menu (onCreateContextMenu).
            if (itemView instanceof Selectable) {
                registerForContextMenu(itemView);
            }
        }
        return holder;
    }

    final int getPagerWidth() {
        // Falls back to the screen width when there is no pager or it has not been measured yet
        // and reports 0.
        int width = 0;
        if (this.pager != null) {
            width = this.pager.getWidth();
        }
        if (width == 0) {
            return AndroidUtil.getScreenWidth();
        }
        return width;
    }

    final int getPagerHeight() {
        // Falls back to the screen height under the same conditions as getPagerWidth.
        int height = 0;
        if (this.pager != null) {
            height = this.pager.getHeight();
        }
        if (height == 0) {
            return AndroidUtil.getScreenHeight();
        }
        return height;
    }

    public final boolean onMenuItemSelected(MenuItem item) {
        // Handles section menu items and always returns false.
        boolean share = true;
        SectionPagerView v = (SectionPagerView) ((ViewGroup) getView()).getChildAt(0);
        if (item.getItemId() == R.id.menu_item_options) {
            // The options item flips back to the first page; ad position work is posted only when
            // ads are in use.
            v.flipToStart();
            if (this.adManager != null) {
                int position = v.getCurrentIndex();
                this.manager.postBackground(new ScrubberNotifier(this, position));
            }
        } else if (item.getItemId() == R.id.menu_item_search) {
            // Search opens only on tablets; the content drawer hides the scrubber while it opens.
            if (FlipboardApplication.instance.isTablet()) {
                Intent intent = new Intent(getActivity(), SearchTabletActivity.class);
                intent.putExtra("extra_origin_section_id", this.section.getSectionId());
                getActivity().startActivity(intent);
            }
        } else if (item.getItemId() == R.id.menu_item_content_drawer) {
            ContentDrawerActivity.openContentDrawer(getActivity());
            if (this.scrubber != null) {
                this.scrubber.setVisibility(View.INVISIBLE);
            }
        } else if (item.getItemId() == R.id.menu_item_add) {
            Toaster.showMessage(getActivity(), getResources().getString(R.string.section_was_added_title));
            // The "added" toast is shown in every case, but following and adding to the feed
            // happen only for a section not yet followed.
            if (!this.section.isFollowed()) {
                this.manager.getSectionStore().setFollowed(this.section, true);
                v.addSectionToFeed();
            }
            UiEventTracker.tracker.track("sectionAddButtonTapped");
        } else if (item.getItemId() == R.id.menu_item_compose) {
            startActivity(new Intent(getActivity(), ComposeActivity.class).putExtra("extra_section_id", this.section.getSectionId()));
        } else if (item.getItemId() == R.id.menu_item_view_cart) {
            // Counted for the section usage event even when there is no share URL to open.
            this.viewCartCount++;
            String shareUrl = this.section.getMeta().shareUrl;
            if (shareUrl != null) {
                AndroidUtil.openUrl(getActivity(), shareUrl);
            }
        } else if (item.getItemId() == R.id.menu_item_share) {
            new SectionShareDialog((FlipboardActivity) getActivity(), Collections.singletonList(this.section)).show();
        } else if (item.getItemId() == R.id.menu_item_refresh) {
            refreshSectionFromUser();
        } else if (item.getItemId() != R.id.menu_item_start_collaborative && item.getItemId() != R.id.menu_item_add_contribs) {
            if (item.getItemId() == R.id.menu_item_view_contributors) {
                showContributors();
            } else if (item.getItemId() == R.id.menu_item_share_magazine) {
                MagazineActions.shareMagazine(this.section, (FlipboardActivity) getActivity());
            } else if (item.getItemId() == R.id.menu_item_delete_magazine) {
                MagazineActions.confirmDeleteMagazine((FlipboardActivity) getActivity(), this.section);
            } else if (item.getItemId() == R.id.menu_item_add_to_magazine) {
                getActivity();
                MagazineActions.addItemToMagazine(this.section, this.section.getDefaultItem(), new ContributorsAddCallback(this));
            }
        } else {
            ProgressDialogFragment progressDialog = new ProgressDialogFragment();
            progressDialog.setMessage(R.string.progress_dialog_title);
            progressDialog.setListener(new SectionBackHandler(this));
            progressDialog.show(getFragmentManager(), "loading");
            // share is true only for adding contributors, which also records a tap event; starting
            // a collaboration sends false.
            if (item.getItemId() != R.id.menu_item_add_contribs) {
                share = false;
            }
            if (share) {
                UsageEvent.recordSimple("inviteContributorButtonTapped");
            }
            FlipboardManager.instance.inviteContributors(this.section.getSectionId(), this.section.getTitle(), this.section.getOwnerId(), "", "", share, new ShareResultHandler(this, progressDialog, share));
        }
        return false;
    }

    public final void onSubsectionClicked(View v) {
        // Opens subsection selection only in sections that support it; with no view given, the
        // title button on the current page is used.
        if (this.section.isSubsectionEnabled()) {
            if (v == null) {
                v = getPager().getChildViewAt(getPager().getCurrentIndex()).findViewById(R.id.section_title_button);
            }
            Intent sectionSettingsIntent = new Intent(getActivity(), SubsectionActivity.class);
            sectionSettingsIntent.putExtra(SubsectionActivity.EXTRA_SERVICE, this.section.getServiceName());
            sectionSettingsIntent.putExtra(SubsectionActivity.EXTRA_SECTION_ID, this.section.getSectionId());
            startActivityForResult(sectionSettingsIntent, 20023);
            getActivity().overridePendingTransition(R.anim.image_fade_in, 0);
            // The view's tag picks the light or normal selector, and the view is kept so
            // onActivityResult can clear its background.
            String color = (String) v.getTag();
            if (color != null && color.equalsIgnoreCase("use_white_icons")) {
                v.setBackgroundResource(R.drawable.light_section_title_selector);
            } else {
                v.setBackgroundResource(R.drawable.section_title_selector);
            }
            this.activeSubsectionView = v;
            UiEventTracker.tracker.track("sectionTitleButtonTapped");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From subsection selection: a different section that was picked is opened, and if the
        // store does not have it, a section with placeholder fields is added first.
        if (requestCode == 20023) {
            if (this.activeSubsectionView != null) {
                this.activeSubsectionView.setBackgroundDrawable(null);
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                String sectionId = data.getStringExtra("sid");
                if (!this.section.isSameSection(sectionId)) {
                    Section other = this.manager.getSectionStore().getSection(sectionId);
                    if (other == null) {
                        other = new Section(sectionId, "Title", "Service", "image", false);
                        this.manager.getSectionStore().addSection(other);
                    }
                    Bundle sectionExtras = new Bundle();
                    sectionExtras.putString("source", "masthead");
                    String sectionGroupId = data.getStringExtra("extra_section_group_id");
                    if (sectionGroupId != null) {
                        sectionExtras.putString("sectionGroupIdentifier", sectionGroupId);
                    }
                    sectionExtras.putString("originSectionIdentifier", this.section.getSectionId());
                    startActivity(other.getIntent(getActivity(), sectionExtras));
                }
            }
        } else if (requestCode == 20034) {
            if (data != null) {
                // From a detail screen: the page holding the last item viewed becomes current, and
                // the scrubber and ad position follow.
                int groupIndex = indexOfItem(data.getStringExtra("extra_result_item_id"));
                boolean pageChanged;
                if (groupIndex >= 0 && groupIndex != this.currentPageIndex) {
                    pageChanged = true;
                } else {
                    pageChanged = false;
                }
                if (pageChanged) {
                    setCurrentPage(groupIndex);
                    FlipViewContainer pager = getPager();
                    if (this.pager != null) {
                        pager.setCurrentIndex(groupIndex);
                        setScrubberPosition(groupIndex);
                    }
                    if (this.adManager != null) {
                        this.manager.postBackground(new ScrubberUpdatePoster(this, groupIndex));
                    }
                }
                // The background scrubber update runs when the page changed or the result is
                // flagged, even with a group index of -1.
                if (data.getBooleanExtra("extra_result_is_flipmag", false) || pageChanged) {
                    FlipboardManager.instance.postBackground(new ScrubberSetPoster(this, groupIndex));
                }
            }
        } else if (requestCode == 7737 && resultCode == Activity.RESULT_OK && data != null) {
            String invite = data.getStringExtra("extra_invite");
            try {
                showContributorInvite(new InviteParser(invite).parse());
            } catch (IOException e) {
                DisplayFormats.main.error(e);
            }
        }
        // Every result with data adds its flip count and active time, and a non-negative ad page
        // count resets the ad manager's count. A flagged item is handed to the activity when found
        // in the section.
        if (data != null) {
            Bundle extras = data.getExtras();
            int pagesFlipped;
            if (extras != null) {
                pagesFlipped = extras.getInt("usage_intent_extra_flipcount", 0);
                this.resultActiveTime += extras.getLong("extra_result_active_time", 0);
                if (this.adManager != null) {
                    int adCount = extras.getInt("pages_since_last_ad", -1);
                    if (adCount >= 0) {
                        this.adManager.setCount(adCount);
                    }
                }
            } else {
                pagesFlipped = 0;
            }
            this.totalFlipCount += pagesFlipped;
            DisplayFormats displayFormats = templatesLog;
            Object[] objArr = new Object[]{Integer.valueOf(pagesFlipped), Integer.valueOf(this.totalFlipCount), Integer.valueOf(this.pendingFlipCount)};
            if (extras != null && extras.getBoolean("intent_extra_flag_inappropriate")) {
                String feedItemID = extras.getString("intent_extra_flag_inappropriate_feed_id");
                if (feedItemID != null && feedItemID.length() > 0) {
                    FeedItem fi = this.section.getItemById(feedItemID);
                    if (fi != null) {
                        ((SectionTabletActivity) getActivity()).handleFlaggedItem(fi);
                    }
                }
            }
        }
    }

    /**
     * Returns the first page whose items include the id: album images and the subitems of id-less
     * items are checked, other items by their own id; -1 when none match. Example: an id found
     * only among the second page's album images gives 1.
     */
    private int indexOfItem(String itemId) {
        boolean stopSearch = false;
        int groupIndex = 0;
        while (groupIndex < this.groups.size() && !stopSearch) {
            List<FeedItem> items = this.groups.get(groupIndex).items;
            for (int i = 0; i < items.size() && !stopSearch; i++) {
                FeedItem childCandidate = items.get(i);
                String feedItemID = childCandidate.id;
                if (childCandidate.type.equals("album")) {
                    for (int j = 0; j < childCandidate.albumImages.size() && !stopSearch; j++) {
                        stopSearch = childCandidate.albumImages.get(j).id.equals(itemId);
                    }
                } else if (feedItemID == null) {
                    if (childCandidate.subitems != null && !childCandidate.subitems.isEmpty()) {
                        for (int j = 0; j < childCandidate.subitems.size() && !stopSearch; j++) {
                            stopSearch = childCandidate.subitems.get(j).id.equals(itemId);
                        }
                    }
                } else {
                    stopSearch = feedItemID.equals(itemId);
                }
            }
            if (!stopSearch) {
                groupIndex++;
            }
        }
        if (!stopSearch) {
            groupIndex = -1;
        }
        return groupIndex;
    }

    public final void refreshItemOverlay(String uid, int position) {
        ((SectionPagerView) ((ViewGroup) getView()).getChildAt(0)).refreshItemOverlay(uid, position);
        // Set after the pager refresh so later page builds draw overlays on hidden items.
        this.overlayPending = true;
    }

    public final void refreshSection() {
        // Only a section with a header item has a header page to rebuild.
        if (this.section.hasHeaderItem()) {
            insertPlaceholderPage();
        }
        ((SectionPagerView) ((ViewGroup) getView()).getChildAt(0)).flipToStart();
    }

    public final void insertPlaceholderPage() {
        // Builds a header page from the section's current header item and records it as
        // placeholderItem, so an unchanged header is not inserted again. Its group replaces the
        // first one, as its page replaces the first page.
        this.placeholderItem = this.section.getHeaderItem();
        // Built with the header flag off; the header is added below by calling addHeader and
        // setHeader directly.
        Group newHeader = new Group(this.section, getBackupFranchise(), this.placeholderItem, false);
        ItemViewHolder holder = buildGroupView(getActivity(), newHeader);
        // When there are no groups, the header is appended through addGroupAt so its bookkeeping
        // runs.
        if (this.groups.isEmpty()) {
            appendGroup(newHeader);
        } else {
            this.groups.set(0, newHeader);
        }
        if (this.section.isTablet()) {
            holder.addHeader();
        }
        holder.setHeader(this.section);
        holder.setScrubber(this.scrubber);
        holder.bindSection(this.section);
        holder.layoutItems();
        this.pager.swapFlippableView(holder);
    }

    public final void refreshPageViews() {
        // Refreshes every page, treating each cell's view as an ItemViewHolder.
        if (this.pager != null) {
            for (FlipCell flipItem : this.pager.getFlippableViews()) {
                ((ItemViewHolder) flipItem.getView()).refresh();
            }
        }
    }

    public final void subscribeAudio() {
        // Registers at most one audio listener for the life of the fragment; onDestroy removes it.
        if (this.audioPlayer != null && this.audioListener == null) {
            this.audioPlayer.addObserver(this.audioListener = new AudioStateListener(this));
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        FlipViewContainer pager = getPager();
        if (!this.manager.isLoading() && pager != null && pager.getPendingFlips() <= 0) {
            if (!FlipboardManager.instance.debugEnabled) {
                ItemActions.showItemMenu((FlipboardActivity) getActivity(), this.section, ((Selectable) v).getFeedItem());
            } else if (v instanceof Selectable) {
                ListDialog debugDialog = new ListDialog();
                debugDialog.setItems(new String[]{
                        "Redo page and print scores to device log",
                        "Get score for current box",
                        "Remeasure current page",
                        "Pick layout",
                        "Check duplicates",
                        "More"});
                debugDialog.setListener(new SectionDebugMenuHandler(this, pager, v));
                debugDialog.show(getActivity().getSupportFragmentManager(), "debug_mark");
            }
        }
    }

    /**
     * Drops the layouts picked from the debug menu: every post on the pages chooses its own again.
     */
    final void resetDebugLayout() {
        if (this.pager != null) {
            for (int i = 0; i < this.pager.getViewCount(); i++) {
                resetDebugLayout(this.pager.getChildViewAt(i));
            }
        }
    }

    /**
     * Walks the view tree and clears the layout of every tablet post item found.
     */
    private static void resetDebugLayout(View view) {
        if (view instanceof PostItem && ((PostItem) view).getItem() instanceof PostItemTablet) {
            ((PostItemTablet) ((PostItem) view).getItem()).clearLayout();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                resetDebugLayout(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public final void updateScrubberPlaybackState() {
        // These scrubber helpers do nothing on phones, where no scrubber is built.
        if (this.scrubber != null) {
            this.scrubber.updatePlaybackState();
        }
    }

    final void setScrubberCount(int numPages) {
        if (this.scrubber != null) {
            this.scrubber.setNumberOfPages(numPages);
        }
    }

    final void setScrubberPosition(int position) {
        if (this.scrubber != null) {
            this.scrubber.setPosition(position);
        }
    }

    /**
     * With a scrubber the loading state shows there; otherwise a loading page is added once.
     */
    final void showLoadingIfNeededOrRefresh() {
        if (this.scrubber != null) {
            this.scrubber.setLoading(true);
        } else if (getPager() != null && !this.loadingShown) {
            showLoadingView();
        }
    }

    /**
     * Sets up ads only for sections that have them. The manager and listener are each created
     * under adLock with a second null check, and the manager is started at the given page only by
     * the call that created it.
     */
    final void ensureAdsLoaded(int currentPageIndex) {
        if (this.section.hasAds()) {
            boolean allocated;
            if (this.adManager == null) {
                synchronized (this.adLock) {
                    if (this.adManager == null) {
                        this.adManager = AdManager.create(this.section.getSectionId());
                        allocated = true;
                    } else {
                        allocated = false;
                    }
                }
            } else {
                allocated = false;
            }
            AdListener adListener = null;
            if (this.adListener == null) {
                synchronized (this.adLock) {
                    if (this.adListener == null) {
                        adListener = new AdListener(this);
                        this.adListener = adListener;
                    }
                }
            }
            if (adListener != null) {
                this.adManager.addObserver(adListener);
            }
            if (allocated) {
                this.adManager.start(currentPageIndex, 0);
            }
        }
    }

    /**
     * Inserts an ad page when the ad manager asks for a refresh and no page build is running. The
     * claimed ad goes in at its position if that is within the current group count, and later
     * pages move up by one. Example: with 10 groups an ad at position 3 becomes page 3. The flag
     * is released in finally so a failure cannot block later builds.
     */
    final void tryCreateAndInsertAdPage() {
        this.manager.trace("tryCreateAndInsertAdPage");
        int currentPageIndex;
        if (this.pager != null) {
            currentPageIndex = this.pager.getCurrentIndex();
        } else {
            currentPageIndex = 0;
        }
        ensureAdsLoaded(currentPageIndex);
        boolean shouldRefresh;
        if (this.adManager != null && this.pager != null) {
            this.groups.size();
            shouldRefresh = this.adManager.shouldRefresh();
        } else {
            templatesLog.debug("tryCreateAndInsertAdPage: unable to init ads %t", new Object[0]);
            shouldRefresh = false;
        }
        if (shouldRefresh) {
            if (!this.addingPages.compareAndSet(false, true)) {
                DisplayFormats displayFormats = AdManager.log;
            } else {
                try {
                    int index = this.groups.size();
                    AdPlacement ap = this.adManager.claimAd(currentPageIndex, index);
                    if (ap != null && ap.ad.getPosition() <= index) {
                        int slots = ap.ad.getPosition();
                        DisplayFormats displayFormats = AdManager.log;
                        Object[] objArr = new Object[]{Integer.valueOf(slots), Integer.valueOf(index), Integer.valueOf(this.groups.size())};
                        FeedItem feedItem = new FeedItem();
                        feedItem.type = "image";
                        feedItem.service = this.section.getServiceName();
                        Group.AdGroup adGroup = new Group.AdGroup(this.section, getBackupFranchise(), feedItem, ap);
                        AdAsset aimage = ap.view;
                        FranchiseGroupItem view;
                        // A placement without an image asset gives no view, and no page is
                        // inserted.
                        if (aimage != null) {
                            view = new FranchiseGroupItem(getActivity(), adGroup, ap.ad);
                            AdImageItemTablet adItem = (AdImageItemTablet) View.inflate(getActivity(), R.layout.ad_image_item_tablet, null);
                            Point adSize = AdManager.getAdSize();
                            adItem.setAd(aimage, adSize.x, adSize.y);
                            view.addItem(adItem);
                            view.fullBleed = true;
                        } else {
                            view = null;
                        }
                        FlipViewContainer pager = this.pager;
                        if (pager != null && view != null) {
                            addGroupAt(slots, adGroup);
                            view.bindSection(this.section);
                            view.layoutItems();
                            Object[] objArr3 = new Object[]{Integer.valueOf(slots), Integer.valueOf(pager.getFlippableViews().size())};
                            pager.addFlippableViewAt(slots, view);
                            setScrubberCount(this.groups.size());
                        }
                    }
                } finally {
                    this.addingPages.set(false);
                }
            }
        }
    }

    private void clearAdPagesAndReinitAds() {
        this.manager.trace("clearAdPagesAndReinitAds");
        FlipViewContainer pager = getPager();
        if (pager != null) {
            // Walks backward so removals do not shift indexes still to be checked; the group list
            // and pager views are checked separately at each index.
            for (int pageIndex = this.groups.size() - 1; pageIndex >= 0; pageIndex--) {
                if (this.groups.get(pageIndex) instanceof Group.AdGroup) {
                    this.groups.remove(pageIndex);
                }
                if (pager.getChildViewAt(pageIndex) instanceof FranchiseGroupItem) {
                    pager.removeFlippableViewAt(pageIndex);
                }
            }
        }
        // Ad position work is posted only when ads are in use and the pager exists.
        if (this.adManager != null && this.pager != null) {
            int currentIndex = this.pager.getCurrentIndex();
            this.manager.postBackground(new ScrubberPositionPoster(this, currentIndex));
        }
    }

    final Franchise getBackupFranchise() {
        // Looked up once by its fixed name and cached.
        if (this.backupFranchise == null) {
            this.backupFranchise = FlipboardApplication.instance.getFranchise("Backup");
        }
        return this.backupFranchise;
    }

    @Override
    public final FLActionBar getActionBar() {
        FlipViewContainer pager = getPager();
        if (pager != null) {
            // Reads the action bar from the pager child at the stored page index; null when there
            // is no pager or view.
            View holder = pager.getChildAt(this.currentPageIndex);
            if (holder != null) {
                return (FLActionBar) holder.findViewById(R.id.action_bar);
            }
        }
        return null;
    }

    public final void onAttributionClicked(View v) {
        // A string tag opens as a URL with a VIEW intent, a FeedItem tag shows the item popup, and
        // other tags are ignored.
        Object tag = v.getTag();
        if (tag != null) {
            if (tag instanceof String) {
                String clickUrl = (String) v.getTag();
                if (clickUrl != null) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(clickUrl)));
                }
            } else if (tag instanceof FeedItem) {
                ItemActions.showItemPopup(v, this.section, (FeedItem) tag, (FeedItem) tag);
            }
        }
    }

    public final void onPageboxClick(View v) {
        // Opens the pagebox item's section, adding it to the store, and passes its group and
        // presentation style. The style maps "pageboxList" to "list" and "pageboxGrid" to "grid";
        // any other value passes as is. A click URL is reported after the section opens.
        FeedItem item = (FeedItem) v.getTag();
        Section section = new Section(item.sectionId, item.title, null, null, false);
        this.manager.getSectionStore().addSection(section);
        Bundle args = new Bundle();
        args.putString("source", "pagebox");
        args.putString("sectionGroupIdentifier", item.groupId);
        String pageboxStyle = item.presentationStyle;
        if (pageboxStyle != null && "pageboxList".equals(pageboxStyle)) {
            pageboxStyle = "list";
        } else if (pageboxStyle != null && "pageboxGrid".equals(pageboxStyle)) {
            pageboxStyle = "grid";
        }
        args.putString("presentationStyle", pageboxStyle);
        if (item.sponsoredCampaign != null) {
            args.putString("sponsoredCampaign", item.sponsoredCampaign);
        }
        args.putString("originSectionIdentifier", this.section.getSectionId());
        startActivity(section.getIntent(getActivity(), args));
        if (item.clickUrl != null) {
            AdManager.reportClick(item.clickUrl);
        }
    }

    public final TileTexture getFirstPageView() {
        // A texture is returned only while the header page, index 0, is showing.
        if (this.pager == null || !this.section.hasHeaderItem() || this.pager.getCurrentIndex() != 0) {
            return null;
        }
        return this.pager.getTileAt(0);
    }

    public final void showContributors() {
        // Shows the contributors dialog only when the section has contributors.
        if (this.section.contributors != null && !this.section.contributors.isEmpty()) {
            ContributorsDialog addDialog = new ContributorsDialog();
            addDialog.setSection(this.section);
            addDialog.setListener(new SectionRefreshCallback(this));
            addDialog.show(getActivity().getSupportFragmentManager(), "edit_contributors");
        }
    }

    public final void refreshSectionFromUser() {
        // Marks the next processNewItems as forced and shows a progress dialog under the tag that
        // processNewItems dismisses.
        this.refreshPending = true;
        this.manager.updateSectionStore(this.manager.getSectionStore());
        this.section.markForRefresh();
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            ProgressDialogFragment progressDialog = new ProgressDialogFragment();
            progressDialog.setIndeterminate();
            progressDialog.setMessage(R.string.progress_dialog_update_section);
            progressDialog.setListener(new SectionRefreshHandler(this));
            progressDialog.show(fm, "feed_fetch_progress");
        }
    }

    public final int getCurrentPageIndex() {
        // Reads the pager's index rather than the stored field, and gives 0 without a pager.
        return this.pager != null ? this.pager.getCurrentIndex() : 0;
    }

    private void showLoadingView() {
        // The loading view is created once, started on each showing and added as the last page
        // only when it is not already attached.
        if (this.pager != null && !this.loadingShown) {
            if (this.loadingView == null) {
                this.loadingView = new LoadingView(this.pager.getContext());
                this.loadingView.bindSection(this.section);
            }
            this.loadingView.start();
            if (this.loadingView.getParent() == null) {
                this.pager.addFlippableView(this.loadingView);
            }
            this.loadingShown = true;
        }
    }

    private void hideLoadingView() {
        // Detaches the loading view if attached; without a pager, the shown flag stays as it is.
        if (this.pager != null) {
            if (!(this.loadingView == null || this.loadingView.getParent() == null)) {
                this.pager.removeFlippableView(this.loadingView);
            }
            this.loadingShown = false;
        }
    }

    public final Section getSection() {
        return this.section;
    }

    final void trackAdImpressions(int index) {
        // Tells the ad manager which page is shown and its ad, null for ordinary pages. Impression
        // URLs on pagebox items, on the pagebox itself and on the page's items are reported each
        // time this runs.
        if (this.adManager != null && this.groups.size() > index && this.pager != null) {
            View v = this.pager.getChildViewAt(index);
            Ad ad = v instanceof FranchiseGroupItem ? ((FranchiseGroupItem) v).getAd() : null;
            this.adManager.updatePosition(index, ad);
            Group group = this.groups.get(index);
            if (group.pagebox != null) {
                List<FeedItem> pageboxItems = group.pagebox.items;
                if (pageboxItems != null) {
                    for (FeedItem item : pageboxItems) {
                        if (item.adImpressionUrl != null) {
                            AdManager.reportEvent(item.adImpressionUrl, AdEventType.IMPRESSION);
                        }
                    }
                }
                if (group.pagebox.impressionUrl != null) {
                    AdManager.reportEvent(group.pagebox.impressionUrl, AdEventType.IMPRESSION);
                }
            }
            if (group.items != null) {
                for (FeedItem item : group.items) {
                    if (item.adImpressionUrl != null) {
                        AdManager.reportEvent(item.adImpressionUrl, AdEventType.IMPRESSION);
                    }
                }
            }
        }
    }
}
