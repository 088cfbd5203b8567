/*
 * Tests AdManager for section sec-tech against a local StubServer. It checks the ads delivered to
 * observers, the asset prefetched into the cache, and the impression, skipped, unplaced and click
 * events reported to the server. Each test calls start() and then drives the manager with page
 * positions, while until() idles the main looper and waits for the asynchronous results. The
 * server is started and pointed to in @Before and stopped in @After.
 */
package flipboard.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.model.Ad;
import flipboard.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    StubServer server;
    FlipboardManager manager;
    AdManager ads = AdManager.create("sec-tech");
    /**
     * The observer appends here from the manager's callbacks while the test thread polls, so the
     * list is synchronized.
     */
    final List<Ad> received = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void start() throws Exception {
        server = new StubServer(new File("stubs/data/server.json"), 0).start();
        manager = FlipboardManager.instance;
        manager.prefs.edit().putString("server_url", server.getBaseUrl()).commit();
        ads.addObserver((owner, event, ad) -> received.add((Ad) ad));
    }

    @After
    public void stop() {
        server.stop();
    }

    List<Object> events() {
        return server.list(server.state, "adEvents");
    }

    static Map<String, String> event(String ad, String event) {
        return Map.of("ad", ad, "event", event);
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 turns of 20 ms, about ten seconds. The final assertion fails the test
        // if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startFillsTheSlotAndPrefetchesTheAssetThatFits() throws Exception {
        ads.start(0, 0);
        until(() -> received.size() == 1);
        assertEquals("ad-1", received.get(0).id);
        File cache = new File(manager.getAppContext().getCacheDir(), "downloads");
        // Waits until the downloads folder holds one finished file, not one still ending in .part,
        // before comparing its bytes with the 300 by 250 asset.
        until(() -> cache.list() != null && cache.list().length == 1 && !cache.list()[0].endsWith(".part"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/images/ad-orange-300x250.png").toPath()),
                Files.readAllBytes(cache.listFiles()[0].toPath()));
    }

    @Test
    public void impressionsSkipsUnplacedAdsAndClicksAreReported() throws Exception {
        ads.start(0, 0);
        until(() -> received.size() == 1);
        // No ad is offered at position 0. Moving to page 1 does not yet call for a refresh, but
        // page 2 does.
        assertNull(ads.claimAd(0, 0));
        ads.updatePosition(1, null);
        assertFalse(ads.shouldRefresh());
        ads.updatePosition(2, null);
        assertTrue(ads.shouldRefresh());
        // Claimed at position 2, the ad is placed at position 3 in a view 300 px wide.
        AdPlacement placed = ads.claimAd(2, 0);
        assertEquals(3, placed.ad.getPosition());
        assertEquals(300, placed.view.width);
        // Reaching the ad's page records an impression for ad-1 and brings a second ad.
        ads.updatePosition(3, placed.ad);
        until(() -> received.size() == 2);
        assertEquals(List.of(event("ad-1", "impression")), events());

        ads.updatePosition(4, null);
        ads.updatePosition(5, null);
        // The next ad is placed at 6. Recording position 8 and moving there passes it unseen,
        // which reports ad-2 as skipped and brings a third ad.
        assertEquals(6, ads.claimAd(5, 0).ad.getPosition());
        ads.recordPosition(8);
        ads.updatePosition(8, null);
        until(() -> received.size() == 3 && events().size() == 2);
        assertEquals(event("ad-2", "skipped"), events().get(1));

        ads.clearAd();
        // clearAd reports the ad still held as unplaced, and reportClick posts a click. The two
        // may arrive in either order, hence containsAll.
        AdManager.reportClick("ad-2");
        until(() -> events().size() == 4);
        assertTrue(events().containsAll(List.of(event("ad-1", "unplaced"), event("ad-2", "click"))));
    }

    @Test
    public void aSupersededReplyIsUnplacedAndDisabledAdsStayQuiet() throws Exception {
        ads.start(0, 0);
        // Removing at once supersedes the pending reply. That ad is reported unplaced, and a
        // different ad is delivered to the observer.
        ads.removeAd(0, true);
        until(() -> received.size() == 1 && events().size() == 1);
        assertEquals("unplaced", ((Map<?, ?>) events().get(0)).get("event"));
        assertNotEquals(received.get(0).id, ((Map<?, ?>) events().get(0)).get("ad"));

        // With enable_ads off, start only reports the held ad as unplaced. The later position
        // change and removal send no events and deliver no ads, which the fixed 300 ms wait
        // checks.
        manager.prefs.edit().putBoolean("enable_ads", false).commit();
        ads.start(0, 0);
        until(() -> events().size() == 2);
        assertEquals(event(received.get(0).id, "unplaced"), events().get(1));
        ads.updatePosition(1, received.get(0));
        ads.removeAd(1, true);
        Thread.sleep(300);
        assertEquals(2, events().size());
        assertEquals(1, received.size());
    }
}
