/*
 * Runs DetailActivity under Robolectric in a tablet configuration (smallest width 720 dp,
 * landscape) against a StubServer loaded from a JSON file, then checks what the screen shows and
 * what reached the server. Each test opens the activity with the extras the section screen uses
 * and lets the main looper run with idleFor. It reads the server's recorded state maps (items,
 * usage, adEvents, subscriptions) through server.map and server.list. await bridges the background
 * network threads and the paused main looper. The sw720dp qualifier puts items with a detail link
 * on the FLIPMAG side of DetailRouting's 600 dp split.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import flipboard.app.Id;
import flipboard.gui.Interstitial;
import flipboard.gui.RoadBlock;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.item.AdImageItemTablet;
import flipboard.gui.item.FeedItemView;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.gui.item.ImageDetailTabletView;
import flipboard.gui.item.ImageDetailView;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.VideoDetailTabletView;
import flipboard.gui.item.WebDetailView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.stub.StubServer;
import flipboard.util.PaywallUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class DetailActivityTest {
    StubServer server;
    Section section;

    @Before
    public void setUp() throws Exception {
        // The server address is stored in prefs so the app's requests go to the local StubServer.
        server = new StubServer(new File("stubs/data/server.json"), 0).start();
        FlipboardManager.instance.prefs.edit().putString("server_url", server.getBaseUrl()).commit();
        // The section is added to the store so that the "sid" extra "sec-detail" names a known
        // section.
        section = new Section("sec-detail", "Detail", null, null, false);
        FlipboardManager.instance.getSectionStore().addSection(section);
        // Fills PaywallUtil's static subscription cache from the server now. Otherwise the first
        // metered check would answer false and refresh in the background partway through a test.
        PaywallUtil.refreshSubscription("nytimes");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 300 rounds. Each round advances the main looper by 50 ms of clock time and
        // sleeps 10 ms of real time so background threads can answer. After about 3 s of real
        // waiting, the final assertTrue fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The way the section screen starts the detail screen. */
    Intent intent(String current, String... ids) {
        // "sid" and "extra_current_item" are the extras ItemActions.openItem also sets, here
        // joined by the page ids and the ad counter. current may be null, as the extras test
        // passes it.
        return new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("sid", section.getSectionId())
                .putExtra("extra_current_item", current).putExtra("extra_item_ids", ids).putExtra("pages_since_last_ad", 0);
    }

    DetailActivity start(Intent intent) throws InterruptedException {
        // Items are fetched first so the activity starts with items in the section. With
        // section_fetch_new the activity does its own fetching, so the wait is skipped.
        if (section.getItems().isEmpty() && !intent.hasExtra("section_fetch_new")) {
            section.fetchNew();
            await(() -> !section.getItems().isEmpty());
        }
        // setup() carries the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    DetailActivity open(String current, String... ids) throws InterruptedException {
        DetailActivity activity = start(intent(current, ids));
        // 300 ms of idle lets work the activity posted during setup run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    static View content(DetailActivity activity) {
        // Returns the root view the activity set as its content.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String page(DetailActivity activity, int index) {
        // Throws ClassCastException for a page that is not a FeedItemView, such as an
        // Interstitial.
        return ((FeedItemView) activity.flipContainer.getChildViewAt(index)).getItem().id;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> item(String id) {
        // Walks the server's stored item maps for "sec-detail", where flags such as markedRead and
        // liked are checked. Returns null when the id is absent.
        for (Object item : server.list(server.map(server.state, "items"), "sec-detail")) {
            if (id.equals(((Map<String, Object>) item).get("id"))) {
                return (Map<String, Object>) item;
            }
        }
        return null;
    }

    void flip(DetailActivity activity, boolean next) throws InterruptedException {
        if (next) {
            activity.flipContainer.flipNext();
        } else {
            activity.flipContainer.flipPrevious();
        }
        // Two seconds of clock time let the flip and the page insertion and trimming that follow
        // it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void opensEachItemInTheViewOfItsTypeAndMarksItRead() throws Exception {
        WebDetailView web = (WebDetailView) content(open("d-web"));
        // The web item loads its source page in its WebView; the read mark reaches the server
        // asynchronously, hence the await.
        assertEquals("https://news.example.com/web-story", shadowOf(web.getWebView()).getLastLoadedUrl());
        await(() -> Boolean.TRUE.equals(item("d-web").get("markedRead")));
        RssDetailView rss = (RssDetailView) content(open("d-rss"));
        assertEquals("<p>Feed text</p>", shadowOf(rss.getWebView()).getLastLoadDataWithBaseURL().data);
        assertTrue(content(open("d-video")) instanceof VideoDetailTabletView);
        assertTrue(content(open("d-image")) instanceof ImageDetailView);
        // Opened alone, d-image is an ImageDetailView content view; as one page among several, it
        // is an ImageDetailTabletView in the flip container.
        assertTrue(open("d-image", "d-image", "d-web").flipContainer.getChildViewAt(0) instanceof ImageDetailTabletView);
        DetailActivity flipmag = open("d-flipmag");
        // With pages_since_last_ad at 0 the flipmag has its 3 pages and no ad page; the ad test
        // expects 4 once an ad is due.
        assertEquals(3, ((FlipmagDetailViewTablet) flipmag.flipContainer.getChildViewAt(0)).getPageCount());
    }

    @Test
    public void extrasOpenOneViewAndNothingToShowCloses() throws Exception {
        // detail_open_url alone opens that address in a web view with no item id.
        WebDetailView url = (WebDetailView) content(start(intent(null).putExtra("detail_open_url", "https://a.example.com/x")));
        assertEquals("https://a.example.com/x", shadowOf(url.getWebView()).getLastLoadedUrl());
        // flipmag_show_html takes over from the URL load: the HTML goes into the WebView as data.
        WebDetailView html = (WebDetailView) content(start(intent(null).putExtra("detail_open_url", "u").putExtra("flipmag_show_html", "<b>hi</b>")));
        assertEquals("<b>hi</b>", shadowOf(html.getWebView()).getLastLoadDataWithBaseURL().data);
        assertTrue(content(start(intent(null).putExtra("detail_image_url", "/images/blue-900x600.png"))) instanceof ImageDetailTabletView);
        // A section id the store doesn't know leaves nothing to show, and the activity finishes
        // during setup.
        Intent nothing = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("sid", "no-such-section");
        assertTrue(Robolectric.buildActivity(DetailActivity.class, nothing).setup().get().isFinishing());
    }

    @Test
    public void flipsInsertTheNextItemTrimFarPagesAndSubmitTheUsageLeft() throws Exception {
        DetailActivity activity = start(intent("d-web", "d-web", "d-rss", "d-video", "d-image"));
        // Both fields are set by reflection after setup but before the looper idles, so the pages
        // built next keep one page preloaded ahead and three pages at most. Trace: the current
        // d-web plus the preloaded d-rss make 2 views.
        setField(activity, "preloadPages", 1);
        setField(activity, "maxPages", 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, activity.flipContainer.getViewCount());
        flip(activity, true);
        // After the flip, d-rss is current and d-video is preloaded at index 2.
        assertEquals("d-video", page(activity, 2));
        // d-web's viewed event arrives once the screen has flipped away from it.
        await(() -> usageOf("viewed", "d-web"));
        flip(activity, true);
        // d-image went in after d-video, and d-web, two pages behind, went out
        assertEquals(Arrays.asList("d-rss", "d-video", "d-image"), pages(activity));
        flip(activity, false);
        // d-web came back in front, and d-image, two pages ahead, went out
        assertEquals(Arrays.asList("d-web", "d-rss", "d-video"), pages(activity));
        // an album's images, as the section screen lists them, open and page on
        section = FlipboardManager.instance.getSectionStore().getSection("sec-tech");
        // Reassigning section makes start fetch sec-tech's items first if that list is empty.
        assertEquals(Arrays.asList("tech-9a", "tech-9b"), pages(open("tech-9a", "tech-9a", "tech-9b")));
    }

    static List<String> pages(DetailActivity activity) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < activity.flipContainer.getViewCount(); i++) {
            ids.add(page(activity, i));
        }
        return ids;
    }

    boolean usageOf(String eventType, String itemId) {
        return usage(eventType, itemId) != null;
    }

    /** The first usage event of that type for that item, or null. */
    @SuppressWarnings("unchecked")
    Map<String, Object> usage(String eventType, String itemId) {
        // Scans every recorded usage event; the first one whose event name and properties.itemId
        // both match wins.
        for (Object event : server.list(server.state, "usage")) {
            Map<String, Object> properties = (Map<String, Object>) ((Map<String, Object>) event).get("properties");
            if (eventType.equals(((Map<String, Object>) event).get("event")) && itemId.equals(properties.get("itemId"))) {
                return (Map<String, Object>) event;
            }
        }
        return null;
    }

    static void setField(Object target, String name, int value) throws Exception {
        // Only private int fields declared on DetailActivity can be set; an unknown name makes
        // getDeclaredField throw NoSuchFieldException.
        java.lang.reflect.Field field = DetailActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(target, value);
    }

    @Test
    public void paywallCountsFreeViewsThenBlocksUntilPaid() throws Exception {
        SharedPreferences prefs = FlipboardManager.instance.prefs;
        // metered items get their interstitial whatever item the screen opened with
        assertTrue(open("d-web", "d-web", "d-nyt-1").flipContainer.getChildViewAt(1) instanceof Interstitial);
        DetailActivity activity = open("d-nyt-2", "d-nyt-1", "d-nyt-2", "d-nyt-3", "d-nyt-4", "d-web", "d-nyt-5");
        assertTrue(activity.flipContainer.getChildViewAt(2) instanceof Interstitial);
        // Opening on d-nyt-2 counts that item only, even though other metered items sit in the
        // page list.
        assertEquals(Set.of("d-nyt-2"), prefs.getStringSet("paywall_viewed_nytimes", null));
        flip(activity, true);
        // the interstitial of d-nyt-1 behind, never shown, goes when pages are trimmed
        assertEquals("d-nyt-2", page(activity, 0));
        // flipping on reaches each next metered item through its interstitial, past a free one too
        for (String id : Arrays.asList("d-nyt-3", "", "d-nyt-4", "d-web", "", "d-nyt-5")) {
            flip(activity, true);
            View shown = activity.flipContainer.getChildViewAt(activity.flipContainer.getCurrentIndex());
            assertEquals(id, shown instanceof Interstitial ? "" : ((FeedItemView) shown).getItem().id);
        }
        // Only the items actually shown were counted: 4 of FREE_VIEWS 10, so none of them reached
        // the roadblock.
        assertEquals(Set.of("d-nyt-2", "d-nyt-3", "d-nyt-4", "d-nyt-5"), prefs.getStringSet("paywall_viewed_nytimes", null));
        Set<String> used = new HashSet<>();
        // Nine "seen-" ids plus d-nyt-1 make 10, equal to FREE_VIEWS. d-nyt-1, already counted,
        // stays COUNTED, while d-nyt-2 gets NONE and a RoadBlock.
        for (int i = 1; i < PaywallUtil.FREE_VIEWS; i++) {
            used.add("seen-" + i);
        }
        used.add("d-nyt-1");
        prefs.edit().putStringSet("paywall_viewed_nytimes", used).commit();
        assertTrue(open("d-nyt-1", "d-nyt-1", "d-nyt-2").flipContainer.getChildViewAt(1) instanceof RoadBlock);
        assertTrue(open("d-web", "d-web", "d-nyt-2").flipContainer.getChildViewAt(1) instanceof RoadBlock);
        assertTrue(content(open("d-nyt-2")) instanceof RoadBlock);
        // so does a section fetched new whose first item is metered, and d-nyt-2 goes back as the result
        List<Object> items = server.list(server.map(server.state, "items"), "sec-detail");
        // Moving d-nyt-2 to the front of the server's list makes it the first item of the section
        // when it is fetched new.
        items.add(0, items.remove(items.indexOf(item("d-nyt-2"))));
        DetailActivity fetched = start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("sid", "sec-detail").putExtra("section_fetch_new", true));
        await(() -> content(fetched) instanceof RoadBlock);
        fetched.finish();
        assertEquals("d-nyt-2", shadowOf(fetched).getResultIntent().getStringExtra("extra_result_item_id"));
        server.map(server.state, "subscriptions").put("nytimes", true);
        // The server now says paid, but PaywallUtil still holds its cached false, so the roadblock
        // stays until refreshSubscription reads the new answer.
        assertTrue(content(open("d-nyt-2")) instanceof RoadBlock);
        PaywallUtil.refreshSubscription("nytimes");
        assertTrue(content(open("d-nyt-2")) instanceof WebDetailView);
        // paid stays with this test: the server forgets it and the app asks again
        server.map(server.state, "subscriptions").clear();
        assertFalse(PaywallUtil.refreshSubscription("nytimes"));
    }

    @Test
    public void itemActionsLikeShareAndOpenTheImageOrVideo() throws Exception {
        DetailActivity web = open("d-web");
        FLActionBar bar = (FLActionBar) web.findViewById(Id.detail_action_bar);
        // The first action bar child likes the item: the like reaches the server's item, and the
        // button then shows as selected.
        bar.getChildAt(0).performClick();
        await(() -> Boolean.TRUE.equals(item("d-web").get("liked")));
        assertTrue(bar.getChildAt(0).isSelected());
        bar.getChildAt(1).performClick();
        // Clicks item 1 of the dialog that the second bar button opens and expects the share
        // chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(web).getNextStartedActivity().getAction());

        DetailActivity video = open("d-video");
        video.findViewById(Id.like_button).performClick();
        await(() -> Boolean.TRUE.equals(item("d-video").get("liked")));
        video.findViewById(Id.share_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(video).getNextStartedActivity().getAction());
        // Without the YouTube package, the image tap opens the watch address as a plain view,
        // following VideoUtil.playVideo's fallback.
        video.findViewById(Id.detail_image).performClick();
        assertEquals("https://www.youtube.com/watch?v=abc123", shadowOf(video).getNextStartedActivity().getDataString());
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // Installing a package under YouTubeUtil's package name makes isPlayerAvailable true, so
        // the next tap starts YouTubePlayerActivity with the v parameter as the video id.
        shadowOf(video.getPackageManager()).installPackage(youtube);
        video.findViewById(Id.detail_image).performClick();
        Intent player = shadowOf(video).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("abc123", player.getStringExtra("youtube_video_id"));

        DetailActivity image = open("d-image", "d-image", "d-web");
        image.flipContainer.getChildViewAt(0).findViewById(Id.detail_image).performClick();
        // Tapping the image of a tablet image page opens DetailActivityStayOnRotation.
        assertEquals(DetailActivityStayOnRotation.class.getName(), shadowOf(image).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flipmagGetsAnAdPageAndReportsItsImpression() throws Exception {
        // A pages_since_last_ad of 5 makes an ad due, unlike the 0 the other tests pass.
        DetailActivity activity = start(intent("d-flipmag", "d-web", "d-flipmag").putExtra("pages_since_last_ad", 5));
        FlipmagDetailViewTablet flipmag = (FlipmagDetailViewTablet) activity.flipContainer.getChildViewAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The 3 flipmag pages plus the ad inserted at index 1 give 4.
        await(() -> flipmag.getPageCount() == 4);
        assertTrue(flipmag.getChildAt(1) instanceof AdImageItemTablet);
        flip(activity, true);
        // Flipping on reports the ad's impression, which shows up in the server's adEvents.
        await(() -> server.list(server.state, "adEvents").toString().contains("impression"));
    }

    @Test
    public void sectionWithoutItemsShowsLoadingThenItsNewItems() throws Exception {
        DetailActivity activity;
        synchronized (server) {
            // the stand-in answers no call while the test holds it
            activity = start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                    .putExtra("sid", "sec-detail").putExtra("section_fetch_new", true));
            assertTrue(content(activity) instanceof SectionLoadingView);
        }
        // Once the monitor is released the fetch completes and the loading view gives way to the
        // first item, d-web.
        await(() -> content(activity) instanceof WebDetailView);
        assertEquals("d-web", ((WebDetailView) content(activity)).getItem().id);
    }

    @Test
    public void leavingReturnsTheResultAndStateKeepsTheItem() throws Exception {
        Intent intent = intent("d-web", "d-web", "d-rss", "d-video");
        DetailActivity activity = open("d-web", "d-web", "d-rss", "d-video");
        // One flip makes d-rss current.
        flip(activity, true);
        Bundle saved = new Bundle();
        activity.onSaveInstanceState(saved);
        assertEquals("d-rss", saved.getString("extra_current_item"));
        // Setting flaggedInappropriate directly makes it come back as
        // intent_extra_flag_inappropriate.
        activity.flaggedInappropriate = true;
        activity.finish();
        Intent result = shadowOf(activity).getResultIntent();
        // The caller gets result code 3, a flip count of 2 after the one flip, and d-rss as the
        // result item, with no flipmag extra.
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals(2, result.getIntExtra("usage_intent_extra_flipcount", 0));
        assertEquals("d-rss", result.getStringExtra("extra_result_item_id"));
        assertEquals(0, result.getIntExtra("pages_since_last_ad", -1));
        assertTrue(result.getBooleanExtra("intent_extra_flag_inappropriate", false));
        assertFalse(result.hasExtra("extra_result_is_flipmag"));

        // Recreating from the saved bundle restores d-rss as page 0 and the flip count of 2.
        ActivityController<DetailActivity> again = Robolectric.buildActivity(DetailActivity.class, intent).setup(saved);
        assertEquals("d-rss", page(again.get(), 0));
        assertEquals(2, again.get().flipContainer.flipCount);

        DetailActivity back = open("d-web");
        back.getSupportFragmentManager().beginTransaction().add(new Fragment(), "f").addToBackStack("f").commit();
        back.getSupportFragmentManager().executePendingTransactions();
        // The first back press pops the fragment back stack and keeps the activity; only the
        // second one finishes it.
        back.onBackPressed();
        back.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, back.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(back.isFinishing());
        back.onBackPressed();
        assertTrue(back.isFinishing());

        // The time from resume to pause counts once, and the paused time not at all.
        ActivityController<DetailActivity> timed = Robolectric.buildActivity(DetailActivity.class, intent("d-video")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // resumeTime is on Robolectric's clock, which idleFor advances, so active is the resumed
        // time up to the pause. It is compared as a boxed Double with the server's duration.
        double active = SystemClock.elapsedRealtime() - timed.get().resumeTime;
        timed.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        timed.stop().destroy();
        // The viewed event with its duration is awaited after stop and destroy.
        await(() -> usageOf("viewed", "d-video"));
        assertEquals(active, usage("viewed", "d-video").get("duration"));

        // With extra_opened_from_widget set, the activity records the "widget" usage event, and
        // onNavigateBack starts TOCActivity and finishes the activity.
        DetailActivity widget = start(intent("d-web").putExtra("extra_opened_from_widget", true));
        await(() -> usageOf("widget", "d-web"));
        widget.onNavigateBack();
        assertEquals(TOCActivity.class.getName(), shadowOf(widget).getNextStartedActivity().getComponent().getClassName());
        assertTrue(widget.isFinishing());
    }
}
