/*
 * Tests SuggestionProvider against a local StubServer. It checks which search entries are offered
 * for a query, that no account entry appears for a signed-out user, and how showing a section in
 * medium and then full mode fetches its items. The suggest() helper collects the remote id of each
 * delivered entry, marks magazines, and checks that every entry comes with a section id.
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.model.SearchItem;
import flipboard.model.ServiceInfo;
import flipboard.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestionProviderTest {
    StubServer server;
    FlipboardManager manager;
    SuggestionProvider provider;

    @Before
    public void start() throws Exception {
        server = new StubServer(new File("stubs/data/server.json"), 0).start();
        manager = FlipboardManager.instance;
        manager.prefs.edit().putString("server_url", server.getBaseUrl()).commit();
        provider = new SuggestionProvider(Robolectric.buildActivity(FlipboardActivity.class).setup().get());
    }

    @After
    public void stop() {
        server.stop();
    }

    List<String> suggest(String text) {
        List<String> ids = new ArrayList<>();
        provider.suggest(text, (items, sectionIds) -> {
            for (SearchItem item : items) {
                ids.add(item.remoteId + (item.sectionType == SectionType.Magazine ? " (magazine)" : ""));
            }
            assertEquals(items.size(), sectionIds.size());
        });
        // The list is returned as soon as provider.suggest returns, so only entries delivered by
        // then are counted.
        return ids;
    }

    @Test
    public void suggestsAtMostThreeDistinctEntriesInPriorityOrder() {
        // An empty query yields at most three entries: the account profile first, then the
        // sections.
        assertEquals(List.of("profile/1001", "sec-tech", "sec-news"), suggest(""));
        // Matching ignores case.
        assertEquals(List.of("sec-news"), suggest("NEWS"));
        assertEquals(List.of("mag-tech (magazine)"), suggest("gadgets"));
        assertEquals(List.of("profile/1001"), suggest("samreader"));
        ServiceInfo search = manager.getServiceInfos().get("flipsearch");
        assertEquals("v1/social/sectionList", search.endpoint);

        Magazine later = new Magazine();
        later.remoteId = "mag-later";
        later.title = "Gadgets later";
        manager.getUser().magazines.add(later);
        // A magazine added to the user after the first query is not offered, and the flipsearch
        // ServiceInfo remains the same instance.
        assertEquals(List.of("mag-tech (magazine)"), suggest("gadgets"));
        assertSame(search, manager.getServiceInfos().get("flipsearch"));
    }

    @Test
    public void anAnonymousUserGetsNoAccountEntry() {
        // This changes the user held by the shared FlipboardManager instance. Without a uid the
        // profile entry is left out, and mag-trips fills the third slot.
        manager.getUser().uid = null;
        assertEquals(List.of("sec-tech", "sec-news", "mag-trips (magazine)"), suggest(""));
    }

    @Test
    public void showingASectionRecordsItAndFetchesItsItems() throws Exception {
        BlockingQueue<List<String>> got = new LinkedBlockingQueue<>();
        SectionObserver observer = new SectionObserver() {
            public void onSuccess(List<FeedItem> items) {
                List<String> ids = new ArrayList<>();
                items.forEach(item -> ids.add(item.id));
                got.add(ids);
            }

            public void onFailure(String error) {
                got.add(List.of(error));
            }
        };
        assertTrue(provider.showMediumSection("sec-tech", observer));
        assertEquals(DisplayMode.Medium, provider.getDisplayMode());
        // Medium mode delivers only the first three items.
        assertEquals(List.of("tech-1", "tech-2", "tech-3"), got.poll(10, TimeUnit.SECONDS));
        assertTrue(provider.showFullSection("sec-tech", observer));
        assertEquals(DisplayMode.FULL, provider.getDisplayMode());
        assertEquals("sec-tech", provider.getSectionId());
        List<String> all = new ArrayList<>();
        // Full mode must deliver every item the stub holds for sec-tech, in the stub's order, and
        // there are more than three.
        server.list(server.map(server.state, "items"), "sec-tech").forEach(item -> all.add((String) ((Map<?, ?>) item).get("id")));
        assertEquals(all, got.poll(10, TimeUnit.SECONDS));
        assertTrue(all.size() > 3);
    }
}
