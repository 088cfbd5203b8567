/*
 * Drives the tablet section screen end to end against a StubServer loaded from
 * stubs/data/server.json, a fresh one per test, whose base URL is written into the server
 * preference. Tests launch SectionTabletActivity through the package's launch intent, optionally
 * naming a section, and wait until the SectionFragment tagged "section" has grouped the section's
 * items into pages of a FlipViewContainer. The first tests follow whole user tasks: opening,
 * paging by key and scrubber, refreshing, tapping items and recreation. They check the fragment's
 * groups, the pager, and what the server recorded (markedRead flags and usage events). The later
 * tests isolate single rules: empty sections, item filtering, duplicate reordering, franchise
 * scoring, album pages, gap refreshes and saved state. Loading and paging run asynchronously, so
 * waitFor alternates looper time and real sleeps until a condition holds.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import flipboard.activities.DetailActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.item.SectionItemTablet;
import flipboard.gui.section.item.StatusItem;
import flipboard.json.JsonMap;
import flipboard.model.Ad;
import flipboard.model.AdAsset;
import flipboard.model.FeedItem;
import flipboard.model.Franchise;
import flipboard.model.Pagebox;
import flipboard.model.PageboxLayout;
import flipboard.service.AdPlacement;
import flipboard.service.FlipboardManager;
import flipboard.service.UpdateEvent;
import flipboard.stub.StubServer;

/**
 * The section screen, started as Android starts the app (its launcher intent), against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class SectionFragmentTest {
    /**
     * Restarted in setUp for every test, so state a test edits on the server is gone by the next
     * one.
     */
    StubServer server;
    /**
     * Set by open or directly by a test, and kept so tests can save state, pause, stop and destroy
     * the activity later.
     */
    ActivityController<SectionTabletActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new File("stubs/data/server.json"), 0).start();
        // Must be written before any activity is built, since the app reads its server URL from
        // this preference.
        FlipboardManager.instance.prefs.edit().putString("server_url", server.getBaseUrl()).commit();
    }

    @After
    public void tearDown() {
        // Stopping the server after every test releases it before the next test's setUp starts a
        // new one.
        server.stop();
    }

    // ---- helpers ----

    static <T> T waitFor(Supplier<T> value) {
        // Tries up to 400 rounds, each with 100 ms of looper time and a 20 ms real sleep. Real
        // sleep gives background threads, such as network calls, time to work. A value is ready
        // when it is non-null and not Boolean.FALSE, so Boolean suppliers act as conditions while
        // other suppliers return what they found. After the last round it fails with "timed out".
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    Intent launcher(String sid) {
        // The package's launch intent. A given sid is added as the "sid" extra; with none, the
        // user's first section opens.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("flipboard.app");
        return sid == null ? intent : intent.putExtra("sid", sid);
    }

    SectionFragment open(Intent intent, Bundle saved) {
        // The activity is the one the manifest names as the launcher.
        assertNotNull(intent.getComponent());
        try {
            // The class comes from the intent's component. asSubclass makes the test fail at once
            // if the launcher is not a SectionTabletActivity.
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(SectionTabletActivity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // With a saved bundle, setup passes it into onCreate as on recreation.
        controller = saved == null ? controller.setup() : controller.setup(saved);
        // The fragment counts as ready once it has a pager and at least one group.
        return waitFor(() -> {
            SectionFragment f = (SectionFragment) controller.get().getSupportFragmentManager().findFragmentByTag("section");
            return f != null && f.getPager() != null && !f.groups.isEmpty() ? f : null;
        });
    }

    /**
     * Flips on to the last page until every queued item is on a page.
     */
    static void buildAllPages(SectionFragment f) {
        // Each round flips forward once if it can. It ends when no items are queued, no pages are
        // being added, every group has a view, and the pager is on the last page.
        waitFor(() -> {
            toLastPage(f);
            return f.queuedItems.isEmpty() && !f.addingPages.get() && f.getPager().getViewCount() == f.groups.size()
                    && f.getPager().getCurrentIndex() == f.groups.size() - 1;
        });
    }

    static void toLastPage(SectionFragment f) {
        // Never flips during a running flip or from the last page, so calling it every round
        // queues nothing.
        if (!f.getPager().isFlipInProgress() && f.getPager().getCurrentIndex() < f.getPager().getViewCount() - 1) {
            f.getPager().flipNext();
        }
    }

    static List<String> pageItemIds(SectionFragment f) {
        return pageItemIds(f.groups);
    }

    static List<String> pageItemIds(List<Group> groups) {
        // Ids come out in page order. An item without an id contributes its subitems' ids instead,
        // so grouped items are still listed.
        List<String> ids = new ArrayList<>();
        for (Group group : groups) {
            for (FeedItem item : group.items) {
                if (item.id != null) {
                    ids.add(item.id);
                } else if (item.subitems != null) {
                    item.subitems.forEach(subitem -> ids.add(subitem.id));
                }
            }
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    List<Object> serverItems(String sid) {
        // The live list the server serves for sid. Edits to it change what the next fetch returns.
        return server.list(server.map(server.state, "items"), sid);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> serverItem(String sid, String id) {
        // Returns the server's own map, so flags it sets later, such as markedRead, can be read.
        // It is null when no item has that id.
        for (Object item : serverItems(sid)) {
            if (id.equals(((Map<String, Object>) item).get("id"))) {
                return (Map<String, Object>) item;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> usage(String event) {
        // Usage events the server recorded with that event name, in recorded order.
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object e : server.list(server.state, "usage")) {
            if (event.equals(((Map<String, Object>) e).get("event"))) {
                found.add((Map<String, Object>) e);
            }
        }
        return found;
    }

    static FeedItem item(String id, String type) {
        // Only id and type are set. Tests use it as a key in equals and contains against the
        // fragment's items.
        FeedItem item = new FeedItem();
        item.id = id;
        item.type = type;
        return item;
    }

    // ---- the jobs ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensTheUsersFirstSectionAsPagesOfItemViews() throws Exception {
        // With no sid, the user's first section, sec-tech, opens with a scrubber.
        SectionFragment f = open(launcher(null), null);
        assertEquals("sec-tech", f.getSection().getSectionId());
        assertNotNull(f.scrubber);
        // The screen as the user sees it, saved for the README's start command.
        View screen = controller.get().getWindow().getDecorView();
        int[] ticks = {0};
        // Waits for a laid-out window, then at least 20 more rounds so pending images can load
        // before the snapshot.
        waitFor(() -> screen.getWidth() > 0 && ++ticks[0] > 20);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole window into the bitmap. Native graphics mode makes this real pixels.
        screen.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/section-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // All pages must exist before every page view can be read.
        buildAllPages(f);
        Set<String> views = new HashSet<>();
        View tweet = null;
        for (int i = 0; i < f.groups.size(); i++) {
            // Each page is an ItemViewHolder with one view per item of its group.
            ItemViewHolder card = (ItemViewHolder) f.getPager().getChildViewAt(i);
            assertEquals(f.groups.get(i).items.size(), card.itemViews.size());
            for (View view : card.itemViews) {
                views.add(view.getClass().getSimpleName());
                // Keeps the view whose tag equals the tech-2 item, so its attribution can be
                // checked after the loop.
                tweet = item("tech-2", "post").equals(view.getTag()) ? view : tweet;
            }
        }
        assertTrue(views.toString(), views.containsAll(Arrays.asList("PostItem", "StatusItem", "ImageItem", "AlbumItem",
                "AudioItemTablet", "ListItemTablet", "SectionItemTablet")));
        // A twitter item's attribution shows the icon that the server's config gives the service.
        FLImageView icon = tweet.findViewById(R.id.attribution_service_icon);
        assertEquals("/images/twitter-cyan-32x32.png", icon.getImageUrl());
        // Waits until the icon has loaded as a bitmap, then checks it is 32 pixels wide.
        assertEquals(32, waitFor(() -> (BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pagingMovesThePageMarksReadAndLoadsMore() {
        // Before opening, the user's first section is flagged newsFeed and every sec-tech item
        // trackable on the server. Flipping away from a page must then mark its items read.
        Map<String, Object> meta = (Map<String, Object>) server.list(server.map(server.state, "user"), "sections").get(0);
        meta.put("newsFeed", true);
        for (Object item : serverItems("sec-tech")) {
            ((Map<String, Object>) item).put("trackable", true);
        }
        SectionFragment f = open(launcher("sec-tech"), null);
        // The first fetch brings 12 items.
        assertEquals(12, f.getSection().getItems().size());
        SeekBar seekBar = (SeekBar) f.scrubber.findViewById(R.id.scrubber_seekbar);
        waitFor(() -> f.getPager().getViewCount() > 1);
        // Volume down is taken as a forward flip.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        waitFor(() -> f.currentPageIndex == 1 && seekBar.getProgress() > 0);
        // The labels show the page, counted from 1, and the page count.
        android.widget.TextView current = f.scrubber.findViewById(R.id.scrubber_current);
        android.widget.TextView total = f.scrubber.findViewById(R.id.scrubber_total);
        // The total label must also have been laid out before it is clicked later.
        waitFor(() -> "2".equals(current.getText().toString()) && String.valueOf(f.groups.size()).equals(total.getText().toString()) && total.getWidth() > 0);
        // The page left behind is marked read on the stand-in.
        waitFor(() -> {
            for (FeedItem item : f.groups.get(0).items) {
                if (!Boolean.TRUE.equals(serverItem("sec-tech", item.id).get("markedRead"))) {
                    return false;
                }
            }
            return true;
        });
        // Once the pager has settled (its idle moves it to the current page), the right label moves
        // it to the last page and the left one rewinds it.
        int[] ticks = {0};
        // Ten more rounds let the pager settle before the labels are clicked.
        waitFor(() -> ++ticks[0] > 10);
        int last = f.getPager().getLastIndex();
        f.scrubber.findViewById(R.id.scrubber_total).performClick();
        // The total label jumps to the last page, and both the pager and the fragment's index must
        // follow.
        waitFor(() -> f.getPager().getCurrentIndex() == last && f.currentPageIndex == last);
        f.scrubber.findViewById(R.id.scrubber_current).performClick();
        waitFor(() -> f.currentPageIndex == 0 && f.getPager().getCurrentIndex() == 0);
        // Scrubbing to a page moves the pager there.
        f.onPageSelected(1);
        assertEquals(1, f.getPager().getCurrentIndex());
        // Flipping past the last page fetches the section's next page of items.
        buildAllPages(f);
        // Flips past the last page until the next page of items raises the section's count from 12
        // to 16.
        waitFor(() -> {
            if (!f.getPager().isFlipInProgress()) {
                f.getPager().flipNext();
            }
            return f.getSection().getItems().size() == 16;
        });
        // The pages are built again so the newly fetched items end up on pages.
        buildAllPages(f);
        assertTrue(pageItemIds(f).contains("tech-16"));
    }

    @Test
    public void refreshFromTheUserBringsNewItemsToTheTop() {
        SectionFragment f = open(launcher("sec-tech"), null);
        buildAllPages(f);
        // A new item goes at the head of the server's list, so the refresh has something new to
        // bring.
        Map<String, Object> fresh = new LinkedHashMap<>(Map.of("id", "tech-new", "type", "post", "title", "Fresh"));
        serverItems("sec-tech").add(0, fresh);
        // The menu is created and its refresh item chosen, as a user tap would.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(controller.get());
        controller.get().onCreateOptionsMenu(menu);
        controller.get().onOptionsItemSelected(menu.findItem(R.id.menu_item_refresh));
        // Runs the queued fragment transaction so the progress dialog exists before it is
        // cancelled.
        f.getFragmentManager().executePendingTransactions();
        // Cancelling the progress dialog leaves the refresh running (no header page to rebuild here).
        ((android.support.v4.app.DialogFragment) f.getFragmentManager().findFragmentByTag("feed_fetch_progress")).getDialog().cancel();
        // The new page goes in at the top once the user is on the last page; then the pager rewinds.
        waitFor(() -> {
            toLastPage(f);
            return f.groups.get(0).items.contains(item("tech-new", "post")) && !f.addingPages.get();
        });
        // Once the refresh is done the progress dialog is gone, and the fragment is back on page
        // 0.
        assertNull(f.getFragmentManager().findFragmentByTag("feed_fetch_progress"));
        assertEquals(0, f.currentPageIndex);
        // A forced refresh that brings nothing shows the failure banner.
        f.refreshSectionFromUser();
        waitFor(() -> "Could not update the section.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refreshOnTheHeaderPageRebuildsThePagesAfterIt() {
        SectionFragment f = open(launcher("sec-news"), null);
        buildAllPages(f);
        // Returns to the first page of sec-news, which holds the header.
        f.getPager().flipToStart();
        waitFor(() -> f.getPager().getCurrentIndex() == 0 && f.currentPageIndex == 0);
        // Inserted at index 1 of the server's list, so it lands among the existing items rather
        // than at the top.
        serverItems("sec-news").add(1, new LinkedHashMap<>(Map.of("id", "news-new", "type", "post", "title", "Fresh")));
        f.refreshSectionFromUser();
        waitFor(() -> "New items are in.".equals(ShadowToast.getTextOfLatestToast()));
        buildAllPages(f);
        // Page order can change when the pages are rebuilt, so the ids are compared sorted. All
        // five must be on pages.
        assertEquals(Arrays.asList("news-1", "news-2", "news-3", "news-cover", "news-new"), pageItemIds(f).stream().sorted().toList());
    }

    @Test
    public void tappingAnItemOpensTheDetailAndItsResultMovesThePage() {
        SectionFragment f = open(launcher("sec-tech"), null);
        buildAllPages(f);
        // The first item view on the first page, which is tagged with its FeedItem.
        View post = ((ItemViewHolder) f.getPager().getChildViewAt(0)).itemViews.get(0);
        FeedItem tapped = (FeedItem) post.getTag();
        post.performClick();
        // The tap starts DetailActivity for a result, carrying the section and the tapped item's
        // id.
        Intent detail = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("sec-tech", detail.getStringExtra("sid"));
        assertEquals(tapped.id, detail.getStringExtra("extra_current_item"));
        // Builds the ids the detail can page through, in page order. Albums give their images'
        // ids, section and status items give none, and other items give their id or subitem ids.
        List<String> expected = new ArrayList<>();
        for (Group group : f.groups) {
            for (FeedItem item : group.items) {
                if (item.type.equals("album")) {
                    item.albumImages.forEach(image -> expected.add(image.id));
                } else if (!item.type.equals("section") && !item.type.equals("status")) {
                    // Wrapping the item in a Group reuses the subitem expansion of pageItemIds.
                    expected.addAll(pageItemIds(List.of(new Group(null, null, item, false))));
                }
            }
        }
        assertEquals(expected, Arrays.asList(detail.getStringArrayExtra("extra_item_ids")));
        // The detail's result: the page of the item last seen, and its flips.
        int lastPage = f.groups.size() - 1;
        while (!f.groups.get(lastPage).items.contains(item("tech-12", "section"))) {
            lastPage--;
        }
        // The result names tech-12 as the item last seen and reports 3 flips made in the detail.
        Intent result = new Intent().putExtra("extra_result_item_id", "tech-12").putExtra("usage_intent_extra_flipcount", 3);
        shadowOf(controller.get()).receiveResult(detail, Activity.RESULT_OK, result);
        assertEquals(lastPage, f.currentPageIndex);
        assertEquals(lastPage, f.getPager().getCurrentIndex());
        // A section item opens its section; a status opens its popup.
        View sectionView = null;
        for (int i = 0; i < f.groups.size(); i++) {
            for (View view : ((ItemViewHolder) f.getPager().getChildViewAt(i)).itemViews) {
                // Every section and status view is clicked. The last section view is kept for the
                // check below.
                if (view instanceof SectionItemTablet || view instanceof StatusItem) {
                    view.performClick();
                    sectionView = view instanceof SectionItemTablet ? view : sectionView;
                }
            }
        }
        Intent section = shadowOf(controller.get()).getNextStartedActivity();
        // The status popup may start other activities, so they are skipped until one is a
        // SectionTabletActivity.
        while (!section.getComponent().getClassName().equals(SectionTabletActivity.class.getName())) {
            section = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertEquals("sec-news", section.getStringExtra("sid"));
        assertEquals("Shipping the new build today.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A section the app doesn't hold yet is added, followed as the item's flag says.
        FeedItem.SectionRef ref = ((FeedItem) sectionView.getTag()).sectionRef;
        ref.key = "sec-more";
        ref.flag = true;
        sectionView.performClick();
        assertTrue(FlipboardManager.instance.getSectionStore().getSection("sec-more").isFollowed());
        // The pager's flips are read before destroying, because destroying sends the section usage
        // event.
        int flips = f.getPager().flipCount;
        controller.pause().stop().destroy();
        Map<String, Object> viewed = waitFor(() -> usage("section").isEmpty() ? null : usage("section").get(0));
        // totalFlipCount is 1 plus the detail's 3 flips plus the pager's flips; with 10 pager
        // flips it would be 14.0. The sum is a double, so the recorded value must be a Double to
        // match.
        assertEquals(1.0 + 3 + flips, ((Map<?, ?>) viewed.get("properties")).get("totalFlipCount"));
    }

    @Test
    public void recreatingRestoresThePagesAndSendsTheSectionEvent() {
        SectionFragment f = open(launcher("sec-news"), null);
        // sec-news opens with a header on its first page, and the cover item comes first.
        assertTrue(f.groups.get(0).showHeader);
        assertEquals("news-cover", f.groups.get(0).items.get(0).id);
        buildAllPages(f);
        f.getPager().flipNext();
        waitFor(() -> f.currentPageIndex == 1);
        List<String> ids = pageItemIds(f);
        Bundle saved = new Bundle();
        // The state is saved, then the activity is destroyed. Destroying sends exactly one section
        // usage event naming sec-news.
        controller.saveInstanceState(saved).pause().stop().destroy();
        waitFor(() -> usage("section").size() == 1);
        assertEquals("sec-news", ((Map<?, ?>) usage("section").get(0).get("properties")).get("sectionIdentifier"));
        // A new activity built from the saved bundle gets a new fragment that must show the same
        // pages, still on page 1.
        SectionFragment restored = open(launcher("sec-news"), saved);
        assertTrue(restored != f);
        assertEquals(ids, pageItemIds(restored));
        assertEquals(1, restored.currentPageIndex);
        waitFor(() -> restored.getPager().getViewCount() == restored.groups.size() && restored.getPager().getCurrentIndex() == 1);
    }

    @Test
    public void aSectionTheAppDoesNotKnowFinishesTheLauncher() {
        // Built directly, because open would wait for a fragment this section never gets.
        controller = Robolectric.buildActivity(SectionTabletActivity.class, launcher("sec-unknown")).setup();
        waitFor(() -> controller.get().isFinishing());
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("section"));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void anEmptySectionShowsTheLoadingPageThenItsEmptyState() throws InterruptedException {
        // A section the server lists but has no items for.
        server.list(server.map(server.state, "user"), "sections").add(new LinkedHashMap<>(Map.of("remoteId", "sec-empty", "title", "Empty")));
        controller = Robolectric.buildActivity(SectionTabletActivity.class, launcher("sec-empty")).setup();
        // While the section is empty the pager holds one page, a LoadingView.
        LoadingView loading = waitFor(() -> {
            SectionFragment f = (SectionFragment) controller.get().getSupportFragmentManager().findFragmentByTag("section");
            return f != null && f.getPager() != null && f.getPager().getViewCount() == 1 ? (LoadingView) f.getPager().getChildViewAt(0) : null;
        });
        waitFor(() -> "Nothing here yet.".equals(loading.message.getText().toString()));
        // The end of an update told on a background thread shows it on the main thread.
        loading.message.setText("");
        SectionFragment f = (SectionFragment) controller.get().getSupportFragmentManager().findFragmentByTag("section");
        Throwable[] error = new Throwable[1];
        // Notifies from a second thread. Any throw is caught and checked afterwards, since a
        // failure inside the thread would not fail the test.
        Thread thread = new Thread(() -> {
            try {
                f.getSection().notifyObservers(UpdateEvent.END_UPDATE, new JsonMap());
            } catch (Throwable t) {
                error[0] = t;
            }
        });
        thread.start();
        thread.join();
        assertNull(error[0]);
        // Right after the join the text is still cleared. It only comes back once the main looper
        // runs.
        assertEquals("", loading.message.getText().toString());
        waitFor(() -> "Nothing here yet.".equals(loading.message.getText().toString()));
    }

    @Test
    public void onlyValidItemsAreQueued() {
        server.list(server.map(server.state, "user"), "sections").add(new LinkedHashMap<>(Map.of("remoteId", "sec-rules", "title", "Rules")));
        // Items with no id, a sectionCover, an unknown type, a status, an image and a list without
        // content, plus one plain post.
        serverItems("sec-rules").addAll(Arrays.asList(
                Map.of("type", "post", "title", "no id"),
                Map.of("id", "r-cover", "type", "sectionCover"),
                Map.of("id", "r-odd", "type", "hologram"),
                Map.of("id", "r-status", "type", "status"),
                Map.of("id", "r-image", "type", "image"), Map.of("id", "r-list", "type", "list"),
                Map.of("id", "r-post", "type", "post", "title", "kept too")));
        SectionFragment f = open(launcher("sec-rules"), null);
        buildAllPages(f);
        // Only the post survives to a page.
        assertEquals(Arrays.asList("r-post"), pageItemIds(f));
        // Only the empty status and the empty image are reported as unwanted, one event each. The
        // others are dropped without an event.
        waitFor(() -> usage("unwanted").size() == 2);
        assertEquals(Set.of("unwanted.empty_status", "unwanted.empty_image"),
                Set.of(((Map<?, ?>) usage("unwanted").get(0).get("properties")).get("type"), ((Map<?, ?>) usage("unwanted").get(1).get("properties")).get("type")));
    }

    @Test
    public void duplicatesReplaceTheSectionsDefaultItemOnly() {
        SectionFragment f = open(launcher("sec-tech"), null);
        FeedItem first = item("tech-1", "post");
        FeedItem other = item("x", "post");
        FeedItem duplicate = item("dup", "post");
        FeedItem b = item("b", "post");
        other.dedupKey = "k";
        duplicate.dedupKey = "k";
        duplicate.isDuplicate = true;
        // The section's first item gets key "K", equal but for case to the duplicate's "k".
        f.getSection().getItems().get(0).dedupKey = "K";
        // The section's default item (same id, key equal but for case) gives its place to the duplicate.
        first.dedupKey = "k";
        // first has the section's first item's id and a matching key, so the duplicate takes its
        // place and first leaves the list.
        List<FeedItem> items = new ArrayList<>(Arrays.asList(first, b, duplicate));
        f.reorderDuplicateItems(items);
        assertEquals(Arrays.asList(duplicate, b), items);
        // other shares the key but is not the section's item, so it leaves the list while the
        // duplicate stays where it is.
        items = new ArrayList<>(Arrays.asList(other, b, duplicate));
        f.reorderDuplicateItems(items);
        assertEquals(Arrays.asList(b, duplicate), items);
    }

    @Test
    public void createGroupScoresFranchisesAndKeepsTheirFrequency() {
        SectionFragment f = open(launcher("sec-tech"), null);
        FeedItem image = item("i", "image");
        image.image = new flipboard.model.ImageInfo();
        image.image.url = "/images/green-900x600.png";
        List<FeedItem> items = new ArrayList<>(Arrays.asList(image, item("p1", "post"), item("p2", "post"), item("s", "status")));
        // Best score: the picture on top of two stories; the items it takes leave the list.
        Group best = f.createGroup(items, new ArrayList<>(), 1280, 800, false, false, false);
        assertEquals("ImageAndTwoStories", best.franchise.name);
        assertEquals(Arrays.asList("s"), Arrays.asList(items.get(0).id));
        // A page of stories before costs the franchises sharing its tag (text) points.
        Group stories = f.createGroup(new ArrayList<>(Arrays.asList(item("p1", "post"), item("p2", "post"), item("p3", "post"))),
                new ArrayList<>(), 1280, 800, false, false, false);
        assertEquals("ThreeStories", stories.franchise.name);
        items = new ArrayList<>(Arrays.asList(image, item("p1", "post"), item("p2", "post"), item("s", "status")));
        // With a ThreeStories page just before it, the same four items score best as StoryAndList
        // instead.
        assertEquals("StoryAndList", f.createGroup(items, new ArrayList<>(List.of(stories)), 1280, 800, false, false, false).franchise.name);
        Franchise full = FlipboardApplication.instance.getFranchise("FullImage");
        // A franchise with frequency 1/4 is not used again within the last three pages (and a tag
        // shared with one of the last four costs points).
        List<Group> existing = new ArrayList<>(Arrays.asList(stories, stories, best, stories));
        // A single image with no pages before it is placed on FullImage.
        existing.set(2, f.createGroup(new ArrayList<>(List.of(image)), new ArrayList<>(), 1280, 800, false, false, false));
        assertEquals(full, existing.get(2).franchise);
        // FullImage is the third of the last four pages, inside its last-three limit, so another
        // franchise is chosen.
        assertFalse(full.equals(f.createGroup(new ArrayList<>(List.of(image)), existing, 1280, 800, false, false, false).franchise));
        existing.addAll(Arrays.asList(stories, stories, stories));
        // Three more story pages push FullImage back beyond the last three and its tag out of the
        // last four, so it is chosen again.
        assertEquals(full, f.createGroup(new ArrayList<>(List.of(image)), existing, 1280, 800, false, false, false).franchise);
    }

    @Test
    public void anAlbumIsSplitIntoNumberedPages() {
        // A leading album's pages show its title over them; the other pages don't.
        List<Object> images = new ArrayList<>();
        for (String id : List.of("g1", "g2")) {
            // Two images, each 900 by 600.
            images.add(Map.of("id", id, "type", "image", "image", Map.of("url", "/images/blue-900x600.png", "width", 900, "height", 600)));
        }
        // A group item titled Album goes at the head of sec-tech.
        serverItems("sec-tech").add(0, new LinkedHashMap<>(Map.of("id", "g", "type", "group", "title", "Album", "albumImages", images)));
        SectionFragment f = open(launcher("sec-tech"), null);
        buildAllPages(f);
        assertNotNull(f.groups.get(0).info);
        for (int i = 0; i < f.groups.size(); i++) {
            ItemViewHolder card = (ItemViewHolder) f.getPager().getChildViewAt(i);
            // The top child of each page is checked: only pages with album info carry the overlay
            // showing "Album".
            View top = card.getChildAt(card.getChildCount() - 1);
            assertEquals(f.groups.get(i).info != null, top instanceof SectionFranchiseHeaderOverlay
                    && "Album".equals(((SectionFranchiseHeaderOverlay) top).titleView.getText().toString()));
        }
        FeedItem album = item("a", "group");
        album.title = "Album";
        album.albumImages = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            FeedItem image = item("a" + i, "image");
            image.image = new flipboard.model.ImageInfo();
            image.image.url = "/images/blue-900x600.png";
            album.albumImages.add(image);
        }
        // An album without images, or a pagebox of a layout the app doesn't know, gets no view,
        // and its page is still built.
        FeedItem empty = item("e", "album");
        assertTrue(f.buildGroupView(controller.get(), new Group(f.getSection(), f.getBackupFranchise(), empty, false)).itemViews.isEmpty());
        Group box = new Group(f.getSection(), f.getBackupFranchise(), item("b", "pagebox"), false);
        box.pagebox = new Pagebox();
        box.pagebox.layout = new PageboxLayout();
        box.pagebox.layout.type = "pageboxCarousel";
        assertTrue(f.buildGroupView(controller.get(), box).itemViews.isEmpty());
        // Splits the five images with no earlier pages.
        List<Group> pages = f.splitAlbumIntoGroups(album, Collections.emptyList());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            // Every page has its index, the page count and the album's title, and together the
            // pages hold every image in order.
            assertEquals(i, pages.get(i).info.index);
            assertEquals(pages.size(), pages.get(i).info.totalPages);
            assertEquals("Album", pages.get(i).info.title);
            pages.get(i).items.forEach(image -> ids.add(image.id));
        }
        assertTrue(pages.size() > 1);
        assertEquals(Arrays.asList("a0", "a1", "a2", "a3", "a4"), ids);
    }

    @Test
    public void aRefreshWithAGapDropsTheOlderPages() {
        SectionFragment f = open(launcher("sec-tech"), null);
        buildAllPages(f);
        // The server list is replaced by two new items that have nothing in common with what the
        // app holds.
        List<Object> items = serverItems("sec-tech");
        items.clear();
        items.add(new LinkedHashMap<>(Map.of("id", "gap-1", "type", "post", "title", "After the gap")));
        items.add(new LinkedHashMap<>(Map.of("id", "gap-2", "type", "post", "title", "After the gap, too")));
        f.refreshSectionFromUser();
        // The refresh flags a pending gap.
        waitFor(() -> f.hasGapPending());
        // Flipping to the end lets the gap be handled. Afterwards only the new items remain on
        // pages, and the section is no longer loading.
        waitFor(() -> {
            toLastPage(f);
            return !f.hasGapPending() && !f.addingPages.get() && f.getPager().getViewCount() == f.groups.size();
        });
        assertEquals(Arrays.asList("gap-1", "gap-2"), pageItemIds(f));
        assertFalse(f.getSection().isLoading());
    }

    @Test
    public void savedStateLeavesOutAdPagesAndShiftsTheIndex() {
        SectionFragment f = open(launcher("sec-tech"), null);
        buildAllPages(f);
        Ad ad = new Ad();
        // An ad page inserted at index 1, in front of the current page.
        f.groups.add(1, new Group.AdGroup(f.getSection(), f.getBackupFranchise(), item("ad", "image"), new AdPlacement(ad, new AdAsset())));
        int pages = f.groups.size();
        // Page 3 counts the ad. Without it the same page is index 2, and one fewer page is saved.
        f.currentPageIndex = 3;
        Bundle out = new Bundle();
        f.onSaveInstanceState(out);
        assertEquals(2, out.getInt("current_view_index"));
        assertEquals(pages - 1, out.getParcelableArrayList("grouped_items").size());
        // Written to a parcel and read back, the pages hold the same items on the same franchises.
        Parcel parcel = Parcel.obtain();
        out.writeToParcel(parcel, 0);
        // Rewinds the parcel so the bundle is read back from its start.
        parcel.setDataPosition(0);
        // The class loader is needed so the Group entries can be read back from the parcel.
        List<Group> read = parcel.readBundle(Group.class.getClassLoader()).getParcelableArrayList("grouped_items");
        List<Group> kept = new ArrayList<>(f.groups);
        kept.remove(1);
        assertEquals(pageItemIds(kept), pageItemIds(read));
        assertEquals(kept.get(0).franchise, read.get(0).franchise);
        // Page 0 lies in front of the ad page, so its saved index does not shift.
        f.currentPageIndex = 0;
        f.onSaveInstanceState(out);
        assertEquals(0, out.getInt("current_view_index"));
    }
}
