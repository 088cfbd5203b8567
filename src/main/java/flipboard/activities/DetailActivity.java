/*
 * Shows a feed item full screen, or an image, HTML or URL passed in the intent extras, or a
 * loading view while a section fetches its first item. With more than one item id and no flipmag,
 * the first view goes into a flip container; onFlipFinished then tracks the current item, sends a
 * usage event for the page left behind and posts an InsertPageTask when too few pages lie ahead,
 * while trimPages drops pages from the far side. Paywall state decides, page by page, whether the
 * item view, an interstitial or a roadblock is shown. Timing (resumeTime, activeTime),
 * itemFlipCount and the ad counter pagesSinceLastAd are shared by the lifecycle callbacks,
 * recordUsage and updateAdPosition. finish returns flip count, active time and the ad counter to
 * the caller, and onActivityResult adds in the same values from child detail screens.
 */
package flipboard.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.Anim;
import flipboard.app.Color;
import flipboard.app.Drawable2;
import flipboard.app.FlipboardApplication;
import flipboard.app.Id;
import flipboard.app.Layout;
import flipboard.app.Str;
import flipboard.gui.Interstitial;
import flipboard.gui.ItemLabelFormatter;
import flipboard.gui.RoadBlock;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.actionbar.ActionBarStyle;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLMenu;
import flipboard.gui.actionbar.FLMenuItem;
import flipboard.gui.flipping.FlipDirection;
import flipboard.gui.flipping.FlipEvent;
import flipboard.gui.flipping.FlipViewContainer;
import flipboard.gui.item.AdImageItemTablet;
import flipboard.gui.item.FeedItemView;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.gui.item.ImageDetailTabletView;
import flipboard.gui.item.ImageDetailView;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.VideoDetailTabletView;
import flipboard.gui.item.WebDetailView;
import flipboard.io.UsageEvent;
import flipboard.model.Ad;
import flipboard.model.AdAsset;
import flipboard.model.FeedItem;
import flipboard.model.ServiceInfo;
import flipboard.service.AdManager;
import flipboard.service.AdManagerEvent;
import flipboard.service.AdPlacement;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;
import flipboard.util.ChangeObserver;
import flipboard.util.DisplayFormats;
import flipboard.util.InterstitialResult;
import flipboard.util.ItemActions;
import flipboard.util.StringFormat;
import flipboard.util.PaywallState;
import flipboard.util.PaywallUtil;
import flipboard.util.VideoUtil;
import flipboard.util.YouTubeUtil;
import flipboard.widget.FlipboardWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * currentSection, feedItem, flippingAllowed, core, accumulatedTime and sessionStart are inherited
 * from FeedActivity.
 */
public class DetailActivity extends FeedActivity {

    public static final DisplayFormats log = DisplayFormats.forName("detail-tab");

    /**
     * The "viewed" event for the item on screen; recordUsage sends it and setupUsageEvent then
     * replaces it each time the current item changes.
     */
    private UsageEvent usageEvent;

    /**
     * Counts item views added to the flip container; it rises on each item insert and falls in
     * trimPages, while interstitials and roadblocks added by insertNextPage are not counted.
     */
    private int pageCount;
    /**
     * Flips from before a recreation (set in onRestoreInstanceState) plus flips reported by child
     * screens; finish and onSaveInstanceState add it to the container's own count.
     */
    private int previousFlipCount;
    /**
     * Active milliseconds reported back by child activities, added to this screen's own time in
     * finish.
     */
    private long activeTimeExtra;
    /**
     * Set when the phone-style ImageDetailView is used; finish then plays the image exit
     * animation.
     */
    private boolean isFallbackImage;

    /**
     * elapsedRealtime at the last onResume, or 0 while paused, so recordUsage only adds running
     * time when the screen is resumed.
     */
    long resumeTime;
    /**
     * Milliseconds collected for the current usage event; recordUsage moves it into the event's
     * duration and resets it to 0.
     */
    long activeTime;
    /**
     * The most recently created WebDetailView; on phones dispatchTouchEvent reads its horizontal
     * scroll to decide whether flipping is allowed.
     */
    private WebDetailView htmlView;
    /**
     * Null in single view mode, which is why most methods check it first.
     */
    FlipViewContainer flipContainer;

    private FLActionBar actionBar;
    /**
     * Finger distance when the second pointer went down; 0 means no pinch is in progress.
     */
    private double baseDistance;

    String imageUrl;
    /**
     * True when the content is set directly as the content view, with no flip container.
     */
    private boolean singleViewMode;
    /**
     * Ordered ids that can be flipped through; after onCreate it is never null, and an empty list
     * when the extra is absent.
     */
    private List<String> itemIds;

    /**
     * Only assigned in single view mode, for onBackPressed to let a WebDetailView go back first.
     */
    private View contentView;
    private boolean isNytimes;
    private boolean isFlipmag;
    /**
     * True while the screen waits for a section fetch to produce its first item.
     */
    boolean fetchNewSection;
    SectionLoadingView sectionLoadingView;

    Bundle discoveryBundle;
    /**
     * Section shown as the origin on the social bar or action bar when launched_by_sstream is set.
     */
    private Section originSection;
    private boolean launchedBySstream;
    private String flipboardButtonTitle;
    private boolean openedFromWidget;
    /**
     * Latest distance between the first two pointers, updated on every multi-touch event.
     */
    private double currentDistance;
    private ChangeObserver<Object, FlipEvent, FlipDirection> pageObserver;

    /**
     * Created lazily by updateAdPosition for the current item, and replaced when a new ad is
     * forced.
     */
    AdManager adManager;
    private ChangeObserver<AdManager, AdManagerEvent, Object> adListener;
    /**
     * Ads claimed by tryInsertAdPage, keyed by their position, so updateAdPosition can hand the ad
     * for the current magazine page back to the manager.
     */
    SparseArray<Ad> adItems = new SparseArray<>();

    /**
     * Pages to keep loaded ahead of the current one when flipping forward; onCreate raises it to 2
     * on large-heap devices.
     */
    private int preloadPages = 1;

    /**
     * Upper bound on pageCount; above it, pages get trimmed.
     */
    private int maxPages = 3;

    /**
     * Flips that stayed on the same item; recordUsage reports it and resets it to 1.
     */
    int itemFlipCount = 1;

    /**
     * number of pages since the last ad was shown
     */
    int pagesSinceLastAd;

    /**
     * Guards replacing adManager and adListener so two callers cannot create two managers or two
     * listeners.
     */
    private final Object adLock = new Object();

    private ChangeObserver<Object, FlipEvent, FlipDirection> flipObserver;
    private FeedItem currentItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate may already have finished the activity, in which case nothing else is set
        // up.
        if (isFinishing()) {
            return;
        }

        View contentView = null;
        Bundle extras = getIntent().getExtras();
        // With no section and at most one extra there is nothing to show.
        if (currentSection == null && extras.size() <= 1) {
            finish();
            return;
        }

        // getInt gives 0 when the extra is missing, so the ad counter then starts from zero.
        pagesSinceLastAd = extras.getInt("pages_since_last_ad");

        openedFromWidget = extras.getBoolean("extra_opened_from_widget", false);

        // isNytimes turns on the metered paths: roadblock, interstitials, extra view counting and
        // finishing on pause.
        isNytimes = feedItem != null && feedItem.service.equals("nytimes");

        // Preload more pages on large heap devices
        if (Runtime.getRuntime().maxMemory() > 300L * 1024 * 1024 && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2
                && !isNytimes) {
            // Above 300 MiB max heap (300 × 1024 × 1024 bytes) on API levels past HONEYCOMB_MR2,
            // two pages are preloaded and up to five kept, instead of one and three.
            preloadPages = 2;
            maxPages = 5;
        }

        String[] itemIdArray = extras.getStringArray("extra_item_ids");
        // Arrays.asList gives a fixed-size list backed by the array; it is only read here, through
        // indexOf, get and isEmpty.
        itemIds = itemIdArray != null ? Arrays.asList(itemIdArray) : new ArrayList<String>(0);

        String feedItemId;
        // The saved id wins over the intent's, so after recreation the item the user had flipped
        // to comes back instead of the first one.
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_current_item")) {
            feedItemId = savedInstanceState.getString("extra_current_item");
        } else {
            feedItemId = extras.getString("extra_current_item");
        }

        if (currentSection != null) {
            // May stay null when the section does not hold this id; the view choice below then
            // skips the item branch.
            currentItem = currentSection.getItemById(feedItemId);
            if (openedFromWidget) {
                FlipboardWidgetManager.onItemOpened(getIntent(), currentSection.getSectionId(), feedItemId);

                if (FlipboardManager.instance.getSettings().widgetNeedsReset) {
                    FlipboardManager.instance.resetWidget();
                }
                currentSection.handleWidgetOpen();
            }
        }
        // usageEvent is still null here, so the recordUsage call inside setupUsageEvent sends
        // nothing; this only builds the first event.
        setupUsageEvent(null, currentItem, currentSection);

        PaywallState magState = PaywallUtil.getState(this, feedItem);

        // A metered item with no free views left gets the roadblock in place of its content, and
        // the usage event is rebuilt with itemType "roadblock".
        if (isNytimes && magState == PaywallState.NONE) {
            // show the roadblock page
            contentView = View.inflate(this, Layout.roadblock, null);
            singleViewMode = true;
            usageEvent = new UsageEvent("viewed");
            usageEvent.setService(feedItem.contentService);
            usageEvent.put("itemType", "roadblock");
        } else {
            if (extras.getBoolean("section_fetch_new", false)) {
                fetchNewSection = true;
            }

            discoveryBundle = extras.getBundle("extra_content_discovery_from_source");
            if (discoveryBundle != null) {
                // Copies the discovery source fields into the usage event.
                usageEvent.putAll(discoveryBundle);
            }
            launchedBySstream = extras.getBoolean("launched_by_sstream", false);
            if (launchedBySstream) {
                flipboardButtonTitle = extras.getString("extra_flipboard_button_title");
                String originSectionId = getIntent().getStringExtra("extra_origin_section_id");
                // An id the store does not know gets a new Section registered in the store, so
                // later lookups by that id find it.
                if (originSectionId != null) {
                    originSection = core.getSectionStore().getSection(originSectionId);
                    if (originSection == null) {
                        originSection = new Section(originSectionId, null, null, null, false);
                        core.getSectionStore().addSection(originSection);
                    }
                } else {
                    originSection = currentSection;
                }
            }

            // createViewFromExtras is reached only when one of these two keys is present; inside
            // it flipmag_show_html is checked before detail_open_url, so a bundle with both loads
            // the HTML.
            if (extras.containsKey("detail_image_url")) {
                contentView = createViewFromExtras(extras);
                singleViewMode = true;
            } else if (extras.containsKey("detail_open_url")) {
                contentView = createViewFromExtras(extras);
                singleViewMode = true;
            } else if (feedItem == null && fetchNewSection) {
                if (currentSection != null) {
                    currentSection.addObserver(new SectionFetchObserver(this));
                    currentSection.fetchNew();

                    sectionLoadingView = new SectionLoadingView(this, this);
                    sectionLoadingView.start();
                    contentView = sectionLoadingView;
                    singleViewMode = true;
                } else {
                    // Without a section there is nothing to fetch, so the flag is cleared and the
                    // check below treats this as nothing to show.
                    UsageEvent.submitUnwanted("unwanted.DetailActivity_section_null_from_sstream");
                    fetchNewSection = false;
                }
            } else if (currentItem != null) {
                contentView = createItemView(currentItem);
                PaywallUtil.countView(this, currentItem);
                // Must come after createItemView, which sets isFlipmag; a flipmag item always gets
                // a flip container even without other ids.
                singleViewMode = itemIds.isEmpty() && !isFlipmag;
                if (isNytimes) {
                    PaywallUtil.countView(this, feedItem);
                }
            }
        }

        // Nothing to show: an unwanted event is logged and the screen closes, or returns to the
        // TOC when opened from the widget.
        if (contentView == null && !fetchNewSection) {
            UsageEvent.submitUnwanted("unwanted.DetailActivity_item_null");

            if (openedFromWidget) {
                openTocFromWidget();
            } else {
                finish();
            }
            return;
        }

        usageEvent.put("itemFlipCount", Integer.valueOf(1));
        if (!singleViewMode) {
            // Flip mode: the first view goes into a new container and counts as one page;
            // InitialLoadTask is posted 300 ms later.
            flipContainer = new DetailFlipViewContainer(this, this);
            flipContainer.initLayout();
            flipObserver = new DetailFlipObserver(this);
            flipContainer.addFlipListener(flipObserver);
            flipContainer.addFlippableView(contentView);
            pageCount++;
            FlipboardManager.instance.postDelayed(300L, new InitialLoadTask(this));
            setContentView(flipContainer);
        } else {
            // Kept so onBackPressed can ask a WebDetailView to go back in its history.
            this.contentView = contentView;
            if (contentView != null) {
                setContentView(contentView);
            }
        }

        findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(Color.flip_background));

        // Ads are set up only for a feed item in flip mode; updateAdPosition is forced to build a
        // fresh AdManager for the starting index.
        if (feedItem != null && flipContainer != null) {
            // Update the ad position
            int currentPageIndex = flipContainer.getCurrentIndex();
            updateAdPosition(currentPageIndex, true);
            pageObserver = new PageFlipObserver(this);
            flipContainer.addFlipListener(pageObserver);
        }
    }

    /**
     * Acts only before any flip has happened (flipCount 0) and only when the current view is a
     * magazine view. It asks adManager to claim an ad for the magazine's current page out of its
     * page count; if an ad with a view is granted, the ad is stored in adItems under its position
     * and an inflated ad page is inserted into the magazine. adManager is used without a null
     * check, so updateAdPosition must have created it first.
     */
    final void tryInsertAdPage() {
        core.trace("tryInsertAdPage");

        if (flipContainer.flipCount == 0) {
            View currentView = flipContainer.getCurrentFlippable().getView();
            if (currentView instanceof FlipmagDetailViewTablet) {
                FlipmagDetailViewTablet detailView = (FlipmagDetailViewTablet) currentView;
                int pageNumber = detailView.getCurrentPage();
                int pageCount = detailView.getPageCount();
                AdPlacement placement = adManager.claimAd(pageNumber, pageCount);
                if (placement != null) {
                    AdAsset adView = placement.view;
                    if (adView != null) {
                        adItems.put(placement.ad.getPosition(), placement.ad);

                        AdImageItemTablet adPage = (AdImageItemTablet) View.inflate(this, Layout.ad_image_item_tablet, null);
                        Point adSize = AdManager.getAdSize();
                        adPage.setAd(adView, adSize.x, adSize.y);
                        adPage.setItem(currentSection, currentItem);

                        detailView.insertAd(placement.ad, adPage);
                    }
                }
            }
        }
    }

    /**
     * Builds the view for an image URL, raw HTML or a URL carried in the extras, and fills the
     * usage event to match; it returns null when none of the keys is present. Image views turn
     * flipping off. use_wide_viewport defaults to true when absent. The closing setupItemActions
     * call passes a null item, so it changes no bar.
     */
    private View createViewFromExtras(Bundle extras) {
        View contentView;
        if (currentSection != null) {
            usageEvent.setService(currentSection.getServiceName());
        }
        if (extras.containsKey("detail_image_url")) {
            usageEvent.put("itemType", "image-from-article");
            flippingAllowed = false;
            // Tablets get the inflated tablet image layout; phones get ImageDetailView, which also
            // records imageUrl and switches on the fallback exit animation.
            if (FlipboardApplication.instance.isTablet()) {
                ImageDetailTabletView detailView = (ImageDetailTabletView) View.inflate(this, Layout.image_detail_tablet, null);
                detailView.setImageURL(getIntent().getExtras().getString("detail_image_url"));
                contentView = detailView;
            } else {
                contentView = new ImageDetailView(this, getIntent().getExtras().getString("detail_image_url"));
                imageUrl = getIntent().getExtras().getString("detail_image_url");
                isFallbackImage = true;
            }
        } else if (extras.containsKey("flipmag_show_html")) {
            htmlView = new WebDetailView(this);
            contentView = htmlView;
            htmlView.loadHtml(getIntent().getExtras().getString("flipmag_show_html"));
        } else if (extras.containsKey("detail_open_url")) {
            htmlView = new WebDetailView(this);
            contentView = htmlView;
            htmlView.loadUrl(getIntent().getExtras().getString("detail_open_url"),
                        getIntent().getExtras().containsKey("use_wide_viewport") ?
                            getIntent().getExtras().getBoolean("use_wide_viewport") :
                                    true);
            usageEvent.put("itemType", "web");
            usageEvent.put("sourceURL", getIntent().getExtras().getString("detail_open_url"));
            usageEvent.setItem(currentItem);
        } else {
            contentView = null;
        }

        setupItemActions(contentView, null);
        return contentView;
    }

    /**
     * Installs a view that was produced after onCreate, such as a fetched item. A magazine view is
     * wrapped in its own FlipmagFlipViewContainer with its observer and counted as one page; any
     * other view becomes the content view directly, and flipContainer stays as it was.
     */
    final void showContent(View contentView, FeedItem item) {
        setupItemActions(contentView, item);
        if (contentView instanceof FlipmagDetailViewTablet) {
            flipContainer = new FlipmagFlipViewContainer(this, this);
            flipObserver = new FlipmagFlipObserver(this);
            flipContainer.addFlipListener(flipObserver);
            flipContainer.initLayout();
            flipContainer.addFlippableView(contentView);
            pageCount++;
            setContentView(flipContainer);

        } else {
            setContentView(contentView);
        }
    }

    /**
     * Shows the first item of a section fetched after the start ("section_fetch_new") on the
     * start's terms: it becomes the current item, and with no free views left a metered one gets
     * the roadblock, else it is counted.
     */
    final void showFetchedItem(FeedItem item) {
        currentItem = item;
        // Constant-first equals, so an item with a null service compares false and gets the normal
        // view; the roadblock passes a null item, so no bar is wired.
        if ("nytimes".equals(item.service) && PaywallUtil.getState(this, item) == PaywallState.NONE) {
            showContent(View.inflate(this, Layout.roadblock, null), null);
        } else {
            showContent(createItemView(item), item);
            PaywallUtil.countView(this, item);
        }
    }

    /**
     * Sends the pending event through recordUsage(contentView) first, then starts a new "viewed"
     * event for item and section. itemType is the item type plus a suffix chosen in order: flipmag
     * content gives "-magazine", so type "post" gives "post-magazine"; plain "image" keeps no
     * suffix; RSS text with a base URL gives "-rss"; video adds the video type name; anything else
     * gets "-embeddedWebview". Because flipmag is tested first, an image with flipmag content
     * becomes "image-magazine".
     */
    private void setupUsageEvent(View contentView, FeedItem item, Section section) {
        recordUsage(contentView);
        usageEvent = new UsageEvent("viewed");
        usageEvent.put("sectionType", "feed");
        if (item != null) {
            usageEvent.setService(item.contentService);
            // Copies the item's ids and source URL into the manager's shared lastItem record.
            FlipboardManager.instance.lastItem.itemId = item.id;
            FlipboardManager.instance.lastItem.remoteId = item.remoteId;
            FlipboardManager.instance.lastItem.sourceURL = item.sourceURL;

            if (item.cartInfo != null) {
                usageEvent.put("canAddToCart", Boolean.valueOf(true));
            }

            String type = item.type;
            if (item.flipmagContent != null) {
                type += "-magazine";
            } else if ("image".equals(type)) {
                type = "image";
            } else if (item.rssText != null && item.rssBaseURL != null) {
                type += "-rss";
            } else if ("video".equals(type)) {
                type += "-" + VideoUtil.getVideoTypeName(VideoUtil.getVideoType(item));
            } else {
                type += "-embeddedWebview";
            }

            usageEvent.put("itemType", type);
            usageEvent.put("sourceURL", item.sourceURL);
            usageEvent.put("partnerID", item.getPartnerId());
            usageEvent.setItem(item);
            // Views are recorded only for markable items not yet marked read.
            if (item.markable && !item.markedRead) {
                FlipboardManager.instance.recordView(section, item);
                FlipboardManager.instance.recordView(section, (FeedItem) null);
            }
        }
        if (section != null) {
            usageEvent.put("sectionIdentifier", section.getSectionId());
            usageEvent.put("sectionPartnerID", section.getPartnerId());
        }
    }

    /**
     * Wires the item's controls in whichever bar the view holds. A social bar gets the section's
     * own copy of the item, falling back to the given one, so currentSection must be set. The
     * action bar instead gets a menu built from feedItem, the activity's item, not from the item
     * passed in; with no feedItem but an imageUrl it gets only the image menu entry. A null item
     * or id skips both branches.
     */
    private void setupItemActions(View contentView, FeedItem item) {
        if (item != null && item.id != null && contentView.findViewById(Id.social_bar) != null) {
            SocialBarTablet socialBar = (SocialBarTablet) contentView.findViewById(Id.social_bar);
            FeedItem realItem = currentSection.getItemById(item.id);
            if (realItem == null) {
                realItem = item;
            }
            socialBar.setItem(realItem, currentSection);
            if (launchedBySstream && originSection != null) {
                socialBar.setOrigin(originSection, discoveryBundle, flipboardButtonTitle);
            }
        } else if (item != null && item.id != null && contentView.findViewById(Id.detail_action_bar) != null) {
            actionBar = (FLActionBar) contentView.findViewById(Id.detail_action_bar);
            if (actionBar != null) {
                FLMenu menu = new FLMenu(this);
                if (feedItem != null) {
                    if (feedItem != null) {
                        boolean isPhoto = feedItem.type.equals("image");
                        if (isPhoto) {
                            actionBar.setStyle(ActionBarStyle.INVERTED);
                        }
                        FeedItem likedItem = feedItem.getPrimaryItem();
                        ServiceInfo serviceInfo;
                        // Items with an original or referred item are liked through the primary
                        // item's service; others use the "flipboard" service info and like the
                        // item itself.
                        if (feedItem.hasOriginalItem() || feedItem.hasReferredItem()) {
                            serviceInfo = FlipboardManager.instance.getServiceInfo(likedItem.service);
                        } else {
                            serviceInfo = FlipboardManager.instance.getServiceInfo("flipboard");
                            likedItem = feedItem;
                        }
                        if (likedItem.canLike(serviceInfo)) {
                            FLMenuItem likeMenuItem = menu.addItem(0, 1, 0, StringFormat.format(ItemLabelFormatter.getLikeLabel(this, serviceInfo)), 0);
                            likeMenuItem.icon(AndroidUtil.getLikeIcon(serviceInfo, isPhoto)).checkable().checked(likedItem.isLiked()).enabled(true);
                            likeMenuItem.setShowAsAction(1);
                            likeMenuItem.onClick(new LikeMenuItemListener(this, likedItem, menu));
                        }
                        menu.addItem(3, Str.item_menu_action).icon(isPhoto ? Drawable2.item_action_inverted : Drawable2.item_action)
                                .onClick(new ItemMenuItemListener(this, likedItem)).enabled(true).setShowAsAction(1);
                        addItemMenuItems(menu, feedItem, serviceInfo, isPhoto);
                    }

                    if (flipContainer != null) {
                        // The share and comment entry is offered only in flip mode.
                        menu.addItem(Str.share_comment_title).onClick(new FlipContainerMenuItemListener(this)).enabled(true).setShowAsAction(0);
                    }

                    super.onCreateOptionsMenu(menu);
                } else if (imageUrl != null) {
                    menu.addItem(Str.image_menu_action).onClick(new ImageMenuItemListener(this));
                }
                actionBar.setMenu(menu);

                if (launchedBySstream) {
                    // Shows the origin section button when the screen came from
                    // launched_by_sstream.
                    actionBar.setOrigin(originSection, discoveryBundle, flipboardButtonTitle);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The current item id is saved only in flip mode, where onCreate reads it back to reopen
        // on the item the user flipped to.
        super.onSaveInstanceState(outState);
        int flipCount = previousFlipCount;
        if (flipContainer != null) {
            if (currentItem != null && currentItem.id != null) {
                outState.putString("extra_current_item", currentItem.id);
            }
            // Saved count = previousFlipCount + flips in the container; onRestoreInstanceState
            // adds 1 when reading it back.
            flipCount += flipContainer.flipCount;
        }
        outState.putInt("extra_flipcount", flipCount);
    }


    /**
     * Chooses the view by item: flipmag content (unless the paywall state is NONE), then image,
     * video, RSS, and a web view otherwise; a null item yields null. A flipmag item with state
     * NONE falls through to the later branches by its type. Each created view gets its bars wired
     * through setupItemActions.
     */
    final View createItemView(FeedItem feedItemToUse) {
        View contentView = null;
        if (feedItemToUse != null) {
            String type = feedItemToUse.type;
            PaywallState magState = PaywallUtil.getState(this, feedItemToUse);

            if (feedItemToUse.flipmagContent != null && magState != PaywallState.NONE) {
                contentView = new FlipmagDetailViewTablet(this, feedItemToUse);
                isFlipmag = true;
            } else if ("image".equals(type)) {
                flippingAllowed = false;
                // The tablet image layout is used only when there are ids to flip through;
                // otherwise the phone view is used and the fallback exit animation is turned on.
                if (FlipboardApplication.instance.isTablet() && itemIds != null && !itemIds.isEmpty()) {
                    ImageDetailTabletView detailView = (ImageDetailTabletView) View.inflate(this, Layout.image_detail_tablet, null);
                    detailView.setItem(feedItemToUse);
                    contentView = detailView;
                } else {
                    contentView = new ImageDetailView(this, feedItemToUse);
                    isFallbackImage = true;
                }
            } else if (feedItemToUse.type.equals("video")) {
                VideoDetailTabletView detailView = (VideoDetailTabletView) View.inflate(this, Layout.video_detail_tablet, null);
                detailView.setItem(feedItemToUse);
                contentView = detailView;
            } else if (feedItemToUse.rssText != null && feedItemToUse.rssBaseURL != null) {
                contentView = new RssDetailView(this, feedItemToUse);
            } else {
                htmlView = new WebDetailView(this, feedItemToUse);
                contentView = htmlView;
            }
            setupItemActions(contentView, feedItemToUse);
        }

        return contentView;
    }

    private View getCurrentView() {
        // Null in single view mode, or when the current index lies past the last view.
        if (flipContainer != null && flipContainer.getCurrentIndex() < flipContainer.getViewCount()) {
            return flipContainer.getChildViewAt(flipContainer.getCurrentIndex());
        }
        return null;
    }

    @Override
    protected final String getDetailPrimaryText() {
        // Uses the current item's own detail text when present, else the superclass text.
        if (currentItem != null && currentItem.detailInfo != null && currentItem.detailInfo.primaryText != null) {
            return currentItem.detailInfo.primaryText;
        }
        return super.getDetailPrimaryText();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out the screen for the new configuration.
        refreshLayout();
    }

    @Override
    public final FLActionBar getFLActionBar() {
        if (flipContainer != null) {
            // In flip mode each page has its own action bar, so it is looked up in the current
            // child instead of the whole window.
            return (FLActionBar) flipContainer.getChildAt(flipContainer.getCurrentIndex()).findViewById(Id.detail_action_bar);
        }
        return (FLActionBar) findViewById(Id.detail_action_bar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the ad listener before clearing, so the cleared manager does not call back into
        // this activity.
        if (adManager != null) {
            if (adListener != null) {
                adManager.removeObserver(adListener);
                adListener = null;
            }
            adManager.clearAd();
        }

        View currentView = null;
        if (flipContainer != null) {
            int currentIndex = flipContainer.getCurrentIndex();
            if (flipContainer.getViewCount() > currentIndex) {
                currentView = flipContainer.getChildViewAt(currentIndex);
            }
        }
        // Sends the last usage event, passing the current page so a magazine's page count is
        // included.
        recordUsage(currentView);
        if (flipContainer != null) {
            flipContainer.removeFlipListener(flipObserver);
        }
        if (pageObserver != null) {
            flipContainer.removeFlipListener(pageObserver);
            pageObserver = null;
        }
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        // The +1 counts this screen itself; with previousFlipCount 2 and 4 container flips the
        // caller receives 7.
        int flipCount = previousFlipCount + 1;
        if (flipContainer != null) {
            flipCount += flipContainer.flipCount;
        }
        result.putExtra("usage_intent_extra_flipcount", flipCount);
        if (currentItem != null && currentItem.id != null) {
            result.putExtra("extra_result_item_id", currentItem.id);
        }
        // Active time = accumulatedTime + time since sessionStart while a session is running +
        // activeTimeExtra from child screens; for example 5,000 + 3,000 + 2,000 = 10,000 ms.
        long resultActiveTime = accumulatedTime;
        if (sessionStart > 0) {
            resultActiveTime += (System.currentTimeMillis() - sessionStart);
        }

        if (isFlaggedInappropriate()) {
            result.putExtra("intent_extra_flag_inappropriate", isFlaggedInappropriate());
            // Reads feedItem.id, so feedItem must be set whenever the item has been flagged.
            result.putExtra("intent_extra_flag_inappropriate_feed_id", feedItem.id);
        }
        resultActiveTime += activeTimeExtra;
        result.putExtra("extra_result_active_time", resultActiveTime);
        if (getCurrentView() instanceof FlipmagDetailViewTablet) {
            result.putExtra("extra_result_is_flipmag", true);
        }
        // Hands the ad counter back so the caller can pass it to the next detail screen as
        // pages_since_last_ad.
        result.putExtra("pages_since_last_ad", pagesSinceLastAd);
        // setResult comes before super.finish, so the result is in place when the activity
        // finishes.
        setResult(3, result);
        super.finish();

        if (isFallbackImage) {
            // Runs after super.finish so the exit animation applies to this closing transition.
            overridePendingTransition(0, Anim.detail_image_exit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Child screens report time and flips through the same extras finish writes;
                // missing values count as 0, and the totals are forwarded again by this screen's
                // finish.
                activeTimeExtra += extras.getLong("extra_result_active_time", 0L);
                previousFlipCount = extras.getInt("usage_intent_extra_flipcount", 0) + previousFlipCount;
            }
        }
    }

    @Override
    protected final String getDetailSecondaryText() {
        if (currentItem != null && currentItem.detailInfo != null && currentItem.detailInfo.secondaryText != null) {
            return currentItem.detailInfo.secondaryText;
        }
        return super.getDetailSecondaryText();
    }

    @Override
    public boolean onSearchRequested() {
        // search is disabled here
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Returning true reports trackball events as handled, so they never reach the views.
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return true;
    }

    public final UsageEvent getUsageEvent() {
        return usageEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On tablets a two-finger pinch scales the page and can close it; on phones it only
        // decides whether flipping is allowed over a web view.
        boolean handled = false;
        if (FlipboardApplication.instance.isTablet()) {
            int action = event.getAction();
            if (event.getPointerCount() >= 2) {
                float dx = Math.abs(event.getX(0) - event.getX(1));
                float dy = Math.abs(event.getY(0) - event.getY(1));
                // Distance between pointers 0 and 1, for example dx 300 and dy 400 give 500.
                currentDistance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                ViewGroup containerView = (ViewGroup) findViewById(android.R.id.content);
                if (containerView == null || containerView.getChildCount() == 0) {
                    return handled;
                }
                View detailView = containerView.getChildAt(0);
                if (baseDistance > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Scaling never grows the page: base 400 and current 300 give 0.75, while
                    // current 500 stays at 1.
                    float scale = Math.min(1, (float) (currentDistance / baseDistance));
                    detailView.setScaleX(scale);
                    detailView.setScaleY(scale);
                }
            }

            if ((event.getPointerCount() == 2 && action == MotionEvent.ACTION_DOWN) ||
                    action == MotionEvent.ACTION_POINTER_2_DOWN) {
                // A second pointer just went down, so the distance computed for this event becomes
                // the pinch baseline.
                baseDistance = currentDistance;
            }

            // pinching in closes the detail view
            if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
                // Closes unless the fingers spread by more than 10%: with base 400, any final
                // distance up to 440 closes the screen.
                if (baseDistance > 0 && currentDistance <= baseDistance * 1.1) {
                    if (openedFromWidget) {
                        openTocFromWidget();
                    } else {
                        finish();
                    }
                    return true;
                }
                // A spread gesture resets the baseline, so the next pinch starts fresh.
                baseDistance = 0;
            }

            // Multi-touch events are not passed on, so pages never see pinches.
            if (event.getPointerCount() > 1) {
                return handled;
            }
        } else if (htmlView != null) {
            // Flipping is allowed only while the web view is scrolled fully left, or for
            // multi-touch.
            flippingAllowed = (htmlView.getWebView() == null || htmlView.getWebView().getScrollX() == 0) || event.getPointerCount() > 1;
        }
        try {
            // An IllegalArgumentException from the view tree is logged and the event treated as
            // unhandled, rather than left to crash the activity.
            handled = super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            DisplayFormats.main.error(e);
        }
        return handled;
    }

    @Override
    public void startActivity(Intent intent) {
        // browsable flipmag:// links are swallowed
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)
                && intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE)
                && intent.getDataString() != null && intent.getDataString().contains("flipmag://")) {
            // All other intents are passed on unchanged.
            return;
        }
        super.startActivity(intent);
    }

    /**
     * Runs after each flip in flip mode. If the newly shown view holds the same item, only
     * itemFlipCount rises and no page is inserted. If it holds another item, that item becomes
     * current, the page left behind is passed to setupUsageEvent so its event goes out, and
     * FlipFinishedTask is posted. Pages that are not FeedItemViews leave newItem null, so only the
     * insert check runs.
     */
    public final void onFlipFinished(FlipDirection direction) {
        if (flipContainer == null) {
            return;
        }

        boolean sameItem = false;
        View itemView = getCurrentView();
        FeedItem newItem = null;
        if (itemView != null && itemView instanceof FeedItemView) {
            newItem = ((FeedItemView) itemView).getItem();
        }

        if (newItem != null) {
            if (newItem.equals(currentItem)) {
                itemFlipCount++;
                sameItem = true;
            } else {
                currentItem = newItem;

                int fromIndex = flipContainer.getCurrentIndex();
                // The page left behind sits just before the current index after a forward flip and
                // just after it after a backward one.
                int previousIndex = direction == FlipDirection.NEXT ? fromIndex - 1 : fromIndex + 1;
                View previousView = null;
                // previousIndex can be -1 or past the end, so it is range-checked before use.
                if (flipContainer != null && flipContainer.getViewCount() > previousIndex && (previousIndex >= 0)) {
                    previousView = flipContainer.getChildViewAt(previousIndex);
                }

                setupUsageEvent(previousView, currentItem, currentSection);

                if (currentItem.contentService != null && currentItem.contentService.equals("nytimes")) {
                    PaywallUtil.countView(this, newItem);
                }

                FlipboardManager.instance.postBackground(new FlipFinishedTask(this, fromIndex));
            }
        }

        // Unless the same item is still showing, check whether another page should be inserted.
        if (!sameItem) {
            int currentIndex = flipContainer.getCurrentIndex();
            int viewCount = flipContainer.getViewCount();
            // Pages left in the flip direction: after a forward flip with 3 views and current
            // index 2, 3 − 2 − 1 = 0; backward, it is the current index itself.
            int itemsLeft = currentIndex;
            if (direction == FlipDirection.NEXT) {
                itemsLeft = viewCount - currentIndex - 1;
            }

            boolean needToScroll = (direction == FlipDirection.NEXT && itemsLeft < preloadPages && flipContainer.getViewCount() > 0)
                    || (direction == FlipDirection.PREVIOUS && itemsLeft <= 0);

            // With preloadPages 1 a forward flip inserts only when no page lies ahead; a backward
            // flip inserts only at index 0; neither happens once pageCount exceeds maxPages.
            if (needToScroll && pageCount <= maxPages) {
                core.post(new InsertPageTask(this, direction));
            }
        }
    }

    /**
     * Scans inward from the far end of the container (the last view for NEXT, the first for
     * PREVIOUS) for the outermost FeedItemView, and takes the neighbouring id in itemIds. For
     * example, with itemIds [a, b, c] and b outermost going NEXT, c is inserted; going PREVIOUS
     * from a gives index −1, so nothing is inserted. A RoadBlock at the edge stops the scan, so
     * nothing is added past it. Position is −1 for NEXT and 0, the front, for PREVIOUS.
     */
    final void insertNextPage(FlipDirection direction) {
        FeedItem pageToInsert = null;
        int position = -1;
        int viewCount = flipContainer.getViewCount();
        int index = direction == FlipDirection.PREVIOUS ? 0 : viewCount - 1;
        boolean hasFirstviewAhead = false;
        int firstViewAheadIndex = -1;
        while (!hasFirstviewAhead && (index >= 0 && index < viewCount)) {
            View positionView = flipContainer.getChildViewAt(index);
            if (positionView instanceof RoadBlock) {
                break;
            }
            hasFirstviewAhead = positionView instanceof FeedItemView;
            if (hasFirstviewAhead) {
                FeedItem firstItem = ((FeedItemView) positionView).getItem();
                int firstViewIndex = itemIds.indexOf(firstItem.id);
                firstViewAheadIndex = firstViewIndex + (direction == FlipDirection.NEXT ? 1 : -1);
                break;
            } else {
                // Pages that are not FeedItemViews, such as interstitials, are skipped by moving
                // one step back toward the current page.
                index += direction == FlipDirection.NEXT ? -1 : 1;
            }
        }

        if (firstViewAheadIndex >= 0 && firstViewAheadIndex < itemIds.size()) {
            pageToInsert = currentSection.getItemById(itemIds.get(firstViewAheadIndex));
        }

        if (direction != FlipDirection.NEXT) {
            position = 0;
        }
        if (pageToInsert != null) {
            View currentView = flipContainer.getChildViewAt(flipContainer.getCurrentIndex());
            // While the reader is on an interstitial or roadblock, no further paywall page is
            // stacked next to it.
            if (!(currentView instanceof Interstitial) && !(currentView instanceof RoadBlock)) {
                PaywallState magState = PaywallUtil.getState(this, pageToInsert);
                // A COUNTED item is preceded by an interstitial and a NONE item gets a roadblock;
                // in both cases the item itself is not inserted and pageCount is unchanged.
                if (magState == PaywallState.COUNTED) {
                    Interstitial interstitial = (Interstitial) View.inflate(this, Layout.interstitial, null);
                    interstitial.setItem(currentSection.getTitle(), pageToInsert);
                    flipContainer.addFlippableViewAt(position, interstitial);
                    pageToInsert = null;
                } else if (magState == PaywallState.NONE) {
                    flipContainer.addFlippableViewAt(position, View.inflate(this, Layout.roadblock, null));
                    pageToInsert = null;
                }
            }
        }
        if (pageToInsert != null) {
            View nextView = createItemView(pageToInsert);
            flipContainer.addFlippableViewAt(position, nextView);
            pageCount++;
        }
    }

    /**
     * Remove a view from the opposite side of this direction.
     */
    final void trimPages(FlipDirection direction) {
        if (pageCount > maxPages) {
            if (direction == FlipDirection.NEXT && flipContainer.getCurrentIndex() > 0) {
                flipContainer.removeFlippableViewAt(0);
                pageCount--;
            } else if (direction == FlipDirection.PREVIOUS && flipContainer.getViewCount() - flipContainer.getCurrentIndex() - 1 > preloadPages) {
                flipContainer.removeFlippableViewAt(flipContainer.getViewCount() - 1);
                pageCount--;
            }
        }
        int children = flipContainer.getViewCount();

        if (isNytimes) {
            ArrayList<View> pagesToNuke = new ArrayList<View>(children);
            for (int i = 0; i < children; i++) {
                View possibleInterstitial = flipContainer.getChildViewAt(i);
                if (possibleInterstitial instanceof Interstitial) {
                    Interstitial interstitial = (Interstitial) possibleInterstitial;
                    if (!interstitial.wasShown()) {
                        interstitial.markResult(InterstitialResult.readArticle);
                        pagesToNuke.add(possibleInterstitial);
                    }
                }
            }
            for (View nuke : pagesToNuke) {
                flipContainer.removeFlippableView(nuke);
            }
        }
    }

    @Override
    protected final void applyOrientation() {
        // Magazine items follow the superclass orientation policy; everything else rotates freely
        // with the user.
        if (isFlipmag) {
            super.applyOrientation();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCloseCornerPressed(View view) {
        // The close corner acts like the home button: the FLMenuItem is built with zero ids and a
        // null title.
        onMenuItemSelected(android.R.id.home, new FLMenuItem(this, 0, 0, 0, null));
    }

    public void onDetailImageClicked(View imageView) {
        // Taps are ignored while the manager is loading or syncing.
        if (FlipboardManager.instance.isLoading() || FlipboardManager.instance.isSyncing()) {
            return;
        }

        if (!(imageView.getTag() instanceof FeedItem)) {
            return;
        }

        FeedItem item = (FeedItem) imageView.getTag();
        // Image and YouTube screens are opened for result 101, so their flips and active time come
        // back through onActivityResult.
        if (item.type.equals("image")) {
            Intent intent = new Intent(DetailActivity.this, DetailActivityStayOnRotation.class);
            intent.putExtra("extra_current_item", item.getDetailId());
            intent.putExtra("sid", currentSection.getSectionId());
            startActivityForResult(intent, 101);
        } else if (item.type.equals("video")) {
            String videoType = item.videoService;
            if (YouTubeUtil.isPlayerAvailable() && videoType != null && videoType.equals("youtube")) {
                String uriToUse = item.videoURL != null ? item.videoURL : item.sourceURL;
                // The video id is the URL's "v" query value; "watch?v=XYZ" gives "XYZ", and
                // videoURL is preferred over sourceURL.
                String videoID = Uri.parse(uriToUse).getQueryParameter("v");
                Intent intent = new Intent(this, YouTubePlayerActivity.class);
                intent.putExtra("youtube_video_id", videoID);
                intent.putExtra("extra_current_item", item.getDetailId());
                intent.putExtra("sid", currentSection.getSectionId());
                startActivityForResult(intent, 101);
            } else {
                VideoUtil.playVideo(this, item, currentSection.getSectionId());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Time since the last resume counts as active time. recordUsage moves it into the event;
        // the cleared resumeTime keeps it from counting this time again, or the paused time.
        activeTime += SystemClock.elapsedRealtime() - resumeTime;
        resumeTime = 0;

        // On a metered screen, leaving while a roadblock or interstitial is showing closes the
        // detail screen.
        if (flipContainer != null && flipContainer.getViewCount() > 0 && isNytimes) {
            View currentView = flipContainer.getChildViewAt(flipContainer.getCurrentIndex());
            if (currentView instanceof RoadBlock || currentView instanceof Interstitial) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the active-time clock that onPause and recordUsage read.
        resumeTime = SystemClock.elapsedRealtime();

        int currentIndex = 0;
        if (flipContainer != null) {
            currentIndex = flipContainer.getCurrentIndex();
        }
        // The current index is 0 in single view mode.
        FlipboardManager.instance.postBackground(new ResumeTask(this, currentIndex));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onCreate has already run by now, so flipContainer exists in flip mode; the saved count
        // plus 1 goes into it, or into previousFlipCount when there is no container.
        super.onRestoreInstanceState(savedInstanceState);
        if (flipContainer != null) {
            flipContainer.flipCount = savedInstanceState.getInt("extra_flipcount") + 1;
        } else {
            previousFlipCount = savedInstanceState.getInt("extra_flipcount") + 1;
        }
    }

    /**
     * Does nothing before the first event exists. It reports itemFlipCount and resets it to 1,
     * then folds running time into activeTime and restarts the clock at now so no span is counted
     * twice: resumed at 10,000 ms and called at 25,000 ms with activeTime 0, the duration is
     * 15,000 and resumeTime becomes 25,000. A magazine view adds its page count when above 0. The
     * detail-view counter in prefs is raised by one before the event is sent.
     */
    private void recordUsage(View lastView) {
        if (usageEvent != null) {
            usageEvent.put("itemFlipCount", Integer.valueOf(itemFlipCount));
            itemFlipCount = 1;
            if (resumeTime > 0) {
                activeTime += SystemClock.elapsedRealtime() - resumeTime;
                resumeTime = SystemClock.elapsedRealtime();
            }
            usageEvent.duration = activeTime;
            activeTime = 0;

            if (lastView instanceof FlipmagDetailViewTablet) {
                int pagesSeen = ((FlipmagDetailViewTablet) lastView).getPageCount();
                if (pagesSeen > 0) {
                    usageEvent.put("itemLayoutPageCount", Integer.valueOf(pagesSeen));
                }
            }

            SharedPreferences.Editor edit = FlipboardManager.instance.prefs.edit();
            edit.putInt("happy_user_key_detail_views_since_last_crash",
                    FlipboardManager.instance.prefs.getInt("happy_user_key_detail_views_since_last_crash", 0) + 1);
            AndroidUtil.apply(edit);

            usageEvent.send();
        }
    }

    @Override
    public void onBackPressed() {
        boolean webViewHandled;
        // The web view first goes back in its own history; only when it cannot does the back press
        // reach fragments or the activity.
        if (singleViewMode && contentView != null && contentView instanceof WebDetailView) {
            webViewHandled = ((WebDetailView) contentView).goBack();
        } else {
            webViewHandled = (getCurrentView() instanceof WebDetailView) && ((WebDetailView) getCurrentView()).goBack();
        }
        if (!webViewHandled) {
            // The top back-stack fragment is removed and the stack popped, so back closes that
            // fragment instead of the screen.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(
                        getSupportFragmentManager().getBackStackEntryCount() - 1);
                Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(entry.getName());
                if (currentFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
                    getSupportFragmentManager().popBackStack();
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    public void onLikeClicked(View view) {
        // instanceof already rejects a null tag; taps without a FeedItem tag do nothing.
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            FeedItem itemTag = (FeedItem) view.getTag();
            ItemActions.like(itemTag, this, currentSection);
        }
    }

    public void onShareClicked(View view) {
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            FeedItem itemTag = (FeedItem) view.getTag();
            ItemActions.shareItem(itemTag, currentSection, this, getString(Str.share_item_title));
        }
    }

    /**
     * Does nothing without a current item or a flip container. A forced refresh tears down the
     * existing manager and its listener, then builds a new one for the current item under adLock;
     * with no manager yet, one is built under a double-checked lock. The listener is attached
     * once, and start runs only for a new manager, carrying pagesSinceLastAd over. On a magazine
     * page the manager then gets the page index with any ad claimed for it, null if none, and its
     * count becomes the new pagesSinceLastAd.
     */
    final void updateAdPosition(int pageNumber, boolean forceNewAd) {
        FeedItem item = currentItem;
        if (item == null || flipContainer == null) {
            return;
        }
        boolean initAd = false;
        if (adManager != null) {
            if (forceNewAd) {
                synchronized (adLock) {
                    if (adListener != null) {
                        adManager.removeObserver(adListener);
                        adListener = null;
                    }
                    adManager.clearAd();
                    adManager = AdManager.create(currentSection.getSectionId(), item);
                }
                initAd = true;
            }
        } else {
            synchronized (adLock) {
                if (adManager == null) {
                    adManager = AdManager.create(currentSection.getSectionId(), item);
                    initAd = true;
                }
            }
        }

        AdManagerObserver listener = null;
        if (adListener == null) {
            synchronized (adLock) {
                if (adListener == null) {
                    listener = new AdManagerObserver(this);
                    adListener = listener;
                }
            }
        }
        if (listener != null) {
            // addObserver runs outside the lock; the lock only decides which caller creates the
            // listener.
            adManager.addObserver(listener);
        }

        if (initAd) {
            adManager.start(pageNumber, pagesSinceLastAd);
        }

        View page = flipContainer.getCurrentFlippable().getView();
        if (page instanceof FlipmagDetailViewTablet) {
            FlipmagDetailViewTablet flipmagView = (FlipmagDetailViewTablet) page;
            int pageIndex = flipmagView.getCurrentPage();
            Ad ad = adItems.get(pageIndex);
            adManager.updatePosition(pageIndex, ad);
            pagesSinceLastAd = adManager.getCount();
        }
    }

    @Override
    final String getUsageContentType() {
        // Usage events from this screen are tagged as item content.
        return "item";
    }

    @Override
    public final void onNavigateBack() {
        // A screen opened from the widget returns to the TOC instead of the usual back target.
        if (openedFromWidget) {
            openTocFromWidget();
        } else {
            super.onNavigateBack();
        }
    }

    @Override
    public final void onNavigateHome() {
        // Home from a widget-opened screen also leads to the TOC.
        if (openedFromWidget) {
            openTocFromWidget();
        } else {
            super.onNavigateHome();
        }
    }

    /**
     * Opens the TOC with "widget-item" as the discovery source (on page 1 on tablets), animates
     * the change when activity animations are on, then finishes this screen.
     */
    private void openTocFromWidget() {
        Bundle usageForRootIntent = new Bundle();
        usageForRootIntent.putString("extra_content_discovery_from_source", "widget-item");
        Intent rootIntent = new Intent(this, TOCActivity.class);
        rootIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        rootIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (FlipboardApplication.instance.isTablet()) {
            rootIntent.putExtra("page", 1);
        }
        rootIntent.putExtras(usageForRootIntent);
        startActivity(rootIntent);
        if (FlipboardApplication.instance.useActivityAnimations()) {
            overridePendingTransition(Anim.toc_enter, Anim.detail_exit);
        }
        finish();
    }
}
