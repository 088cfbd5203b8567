/*
 * Drives the tablet section screen end to end under Robolectric, with a StubServer, loaded from a
 * JSON file, answering the app's requests. The server's state maps are live, so tests seed them
 * before opening a section and read them afterwards to see what the app sent. Each test starts the
 * server in setUp and points the app's server_url preference at it. It then opens a section
 * through open, which launches SectionTabletActivity and waits until the "section" fragment has a
 * pager and groups. The other helpers wait for the next started activity, a chooser's shared text,
 * a tagged dialog fragment or a section's server-side metadata, because the app finishes its work
 * asynchronously.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static flipboard.gui.section.SectionFragmentTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import flipboard.activities.ComposeActivity;
import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.SearchTabletActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.SubsectionActivity;
import flipboard.app.R;
import flipboard.gui.section.item.ItemLayout;
import flipboard.gui.section.item.PostItem;
import flipboard.gui.section.item.PostItemTablet;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.AudioEvent;
import flipboard.service.audio.AudioState;
import flipboard.service.audio.PlayerState;
import flipboard.stub.StubServer;

/**
 * The section screen's menu, taps, update events, audio and debug menu, from the launcher against
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class SectionJobsTest {
    /**
     * Rebuilt from the JSON file in every setUp, so changes a test makes to its state never reach
     * the next test.
     */
    StubServer server;
    /**
     * Set by open, and directly by the profile test; the helpers that read started activities or
     * dialogs need open to have run first.
     */
    SectionTabletActivity activity;
    ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        // Builds and starts the server from stubs/data/server.json before anything reads its base
        // URL.
        server = new StubServer(new File("stubs/data/server.json"), 0).start();
        // commit writes the preference synchronously, so the URL is stored before any activity
        // launches and builds requests from it.
        FlipboardManager.instance.prefs.edit().putString("server_url", server.getBaseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Uses the package's launch intent plus a sid extra, so the activity starts as it would from
     * the launcher but on the chosen section.
     */
    SectionFragment open(String sid) {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("flipboard.app");
        activity = Robolectric.buildActivity(SectionTabletActivity.class, launcher.putExtra("sid", sid)).setup().get();
        shadow = shadowOf(activity);
        // The condition yields null until the fragment exists, its pager is built and at least one
        // group is laid out, so callers get a fragment with pages to work on.
        return waitFor(() -> {
            SectionFragment f = (SectionFragment) activity.getSupportFragmentManager().findFragmentByTag("section");
            return f != null && f.getPager() != null && !f.groups.isEmpty() ? f : null;
        });
    }

    /**
     * getNextStartedActivity removes the entry it returns, so successive calls must follow the
     * order in which the app started activities.
     */
    Intent started(Class<?> type) {
        Intent intent = waitFor(() -> shadow.getNextStartedActivity());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The share actions start a chooser that wraps the real send intent in EXTRA_INTENT, and the
     * text lives on that inner intent, so the next started activity must be a chooser.
     */
    String chooserText() {
        Intent chooser = waitFor(() -> shadow.getNextStartedActivity());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    DialogFragment dialog(String tag) {
        return waitFor(() -> (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /**
     * Returns the live map from the server's user sections, so a put on it changes what the server
     * serves next; returns null when no section has that remoteId.
     */
    @SuppressWarnings("unchecked")
    Map<String, Object> meta(String sid) {
        for (Object meta : server.list(server.map(server.state, "user"), "sections")) {
            if (sid.equals(((Map<String, Object>) meta).get("remoteId"))) {
                return (Map<String, Object>) meta;
            }
        }
        return null;
    }

    @Test
    public void theMenuOpensScreensSharesAndInvitesContributors() {
        // The menu items run in order, and each result is read off the start queue before the next
        // item is selected.
        SectionFragment f = open("sec-tech");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_search));
        assertEquals("sec-tech", started(SearchTabletActivity.class).getStringExtra("extra_origin_section_id"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_compose));
        assertEquals("sec-tech", started(ComposeActivity.class).getStringExtra("extra_section_id"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_content_drawer));
        started(ContentDrawerActivity.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_view_cart));
        // The view cart item opens the section's web URL as the intent data rather than an app
        // screen.
        assertEquals("https://example.com/s/technology", waitFor(() -> shadow.getNextStartedActivity()).getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_add));
        assertTrue(f.section.isFollowed());
        assertEquals(activity.getString(R.string.section_was_added_title), ShadowToast.getTextOfLatestToast());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        assertEquals("Technology https://example.com/s/technology", chooserText());

        // adding contributors: a progress dialog until the stand-in's invite link comes back to share
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_add_contribs));
        // Runs the queued fragment transaction at once, so the loading dialog can be found while
        // the invite request is still out.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
        assertTrue(chooserText().endsWith("/invite/invite-1?code=code-1"));
        // The server records the section as shared once the invite is created.
        assertEquals(true, meta("sec-tech").get("shared"));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("loading") == null);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_view_contributors));
        // The contributors list comes up as an AlertDialog inside the edit_contributors fragment,
        // and its first row names the section's contributor.
        AlertDialog contributors = (AlertDialog) dialog("edit_contributors").getDialog();
        assertEquals("Alex Editor", contributors.getListView().getAdapter().getItem(0));
    }

    @Test
    public void theSubsectionPageboxAndAttributionTapsOpenWhatTheyName() {
        SectionFragment f = open("sec-tech");
        // The meta is flagged as having subsections before the tap, independent of the server
        // data.
        f.section.getMeta().subsections = true;
        f.onSubsectionClicked(new View(activity));
        Intent pick = started(SubsectionActivity.class);
        assertEquals("sec-tech", pick.getStringExtra(SubsectionActivity.EXTRA_SECTION_ID));
        // Builds the picker from the exact intent the app recorded, taps row 0 and feeds the
        // picker's result back as if it had finished; the section screen then opens sec-news.
        SubsectionActivity subsections = Robolectric.buildActivity(SubsectionActivity.class, pick).setup().get();
        android.widget.ListView list = (android.widget.ListView) shadowOf(subsections).getContentView();
        list.performItemClick(null, 0, 0);
        shadow.receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(subsections).getResultIntent());
        assertEquals("sec-news", started(SectionTabletActivity.class).getStringExtra("sid"));

        View pagebox = new View(activity);
        // The pagebox view carries a FeedItem tag: its sectionId picks the section to open and its
        // clickUrl is what the server should later log as an ad event.
        FeedItem tapped = new FeedItem();
        tapped.sectionId = "sec-news";
        tapped.clickUrl = "pagebox-click";
        pagebox.setTag(tapped);
        f.onPageboxClick(pagebox);
        assertEquals("sec-news", started(SectionTabletActivity.class).getStringExtra("sid"));
        waitFor(() -> server.list(server.state, "adEvents").toString().contains("pagebox-click"));

        View attribution = new View(activity);
        // The attribution view's tag is a plain URL string, opened as intent data.
        attribution.setTag("https://example.com/author");
        f.onAttributionClicked(attribution);
        assertEquals("https://example.com/author", waitFor(() -> shadow.getNextStartedActivity()).getDataString());
    }

    @Test
    public void aPendingInviteInTheFeedMakesTheUserAContributor() {
        open("sec-tech");
        // Starting a collaboration first shares sec-tech, which the chooser check below confirms.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_start_collaborative));
        // the now shared section is offered to the apps that share
        assertEquals("Technology https://example.com/s/technology", chooserText());
        // the stand-in's feed of Top News carries the user's pending invite, accepted at once
        open("sec-news");
        // Waits until the server's contributors for sec-news include Sam Reader, then takes that
        // list: exactly one contributor, and no pending invites left.
        List<?> contributors = waitFor(() -> String.valueOf(meta("sec-news").get("contributors")).contains("Sam Reader")
                ? (List<?>) meta("sec-news").get("contributors") : null);
        assertEquals(1, contributors.size());
        assertTrue(server.list(server.state, "pendingInvites").isEmpty());
    }

    @Test
    public void anAcceptedInviteUpdatesAFeedActivityHostsMeta() throws Exception {
        open("sec-tech");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_start_collaborative));
        // Waits until the server holds exactly one invite before a second host is built to show
        // it.
        waitFor(() -> server.list(server.state, "invites").size() == 1);
        flipboard.activities.FeedActivity host = Robolectric.buildActivity(flipboard.activities.FeedActivity.class).setup().get();
        SectionFragment f = new SectionFragment();
        // The fragment gets the launcher activity's extras, so it opens the same section inside a
        // FeedActivity.
        f.setArguments(activity.getIntent().getExtras());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, "section").commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // The meta title is changed before the invite is shown; the wait below passes only once
        // the host's title reads the new value.
        f.section.getMeta().title = "Tech, shared";
        // InviteParser takes the loose JSON form with unquoted keys and single-quoted values.
        f.showContributorInvite(new flipboard.json.InviteParser("{inviteId: 'invite-1', inviteCode: 'code-1'}").parse());
        waitFor(() -> "Tech, shared".equals(String.valueOf(host.getTitle())));
    }

    /** The launcher, noting when its menu is rebuilt. */
    public static class MenuHost extends SectionTabletActivity {
        /**
         * Set by the override below before the call is passed on to the base activity.
         */
        boolean menuRebuilt;

        @Override
        public void invalidateOptionsMenu() {
            menuRebuilt = true;
            super.invalidateOptionsMenu();
        }
    }

    @Test
    public void theFetchOfAnEmptySectionRebuildsTheMenu() {
        // Map.of is immutable, so the entry is copied into a LinkedHashMap; the new section gets
        // no items list in server state.
        server.list(server.map(server.state, "user"), "sections").add(new java.util.LinkedHashMap<>(Map.of("remoteId", "sec-empty", "title", "Empty")));
        // A bare intent with only the sid, not the launch intent that open uses.
        MenuHost host = Robolectric.buildActivity(MenuHost.class, new Intent().putExtra("sid", "sec-empty")).setup().get();
        waitFor(() -> host.menuRebuilt);
    }

    @Test
    public void audioEventsReachThePagesAndTheErrorToast() {
        SectionFragment f = open("sec-tech");
        FeedItem song = f.section.getItemById("tech-10");
        View header = f.scrubber.findViewById(R.id.scrubber_header);
        // Subscribes before any event is sent, so the fragment sees the state change on its pages.
        f.subscribeAudio();
        f.audioPlayer.notifyObservers(AudioEvent.PLAYERSTATE_CHANGED, PlayerState.STARTED);
        ItemViewHolder page = (ItemViewHolder) f.getPager().getChildViewAt(0);
        assertEquals(AudioState.PLAYING, page.audioState);
        // a song the player cannot stream: active (the volume keys drive music), then the error
        f.audioPlayer.addObserver((player, event, arg) -> {
            if (event == AudioEvent.AUDIO_BECAME_ACTIVE) {
                assertEquals(android.media.AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
                assertEquals(View.VISIBLE, header.getVisibility());
            }
        });
        f.audioPlayer.play(song);
        assertEquals(AudioState.NOT_PLAYING, page.audioState);
        assertEquals(activity.getString(flipboard.app.Str.audio_error), ShadowToast.getTextOfLatestToast());
        // After the error the volume keys go back to the default stream and the scrubber header is
        // hidden again.
        assertEquals(android.media.AudioManager.USE_DEFAULT_STREAM_TYPE, activity.getVolumeControlStream());
        assertEquals(View.INVISIBLE, header.getVisibility());
    }

    /**
     * Depth-first, returning the first PostItem in pre-order, or null if there is none; for a view
     * that is not a ViewGroup the loop condition fails at once.
     */
    static PostItem findPost(View view) {
        if (view instanceof PostItem) {
            return (PostItem) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PostItem post = findPost(((ViewGroup) view).getChildAt(i));
            if (post != null) {
                return post;
            }
        }
        return null;
    }

    @Test
    public void theDebugMenuPicksAPostsLayout() {
        SectionFragment f = open("sec-tech");
        // debugEnabled is global state on the shared manager, so the finally block resets it even
        // when an assertion fails.
        FlipboardManager.instance.debugEnabled = true;
        try {
            // Flips one page per poll until the current page holds a PostItem.
            PostItem post = waitFor(() -> {
                f.getPager().flipNext();
                return findPost(f.getPager().getChildViewAt(f.getPager().getCurrentIndex()));
            });
            // Waits until no flips are pending or running, so the long click lands on the post
            // being shown.
            waitFor(() -> f.getPager().getPendingFlips() == 0 && !f.getPager().isFlipInProgress());
            post.performLongClick();
            // Picking an item in debug_mark brings up debug_pick_layout, whose choice is then
            // checked on the post's item.
            shadowOf((AlertDialog) dialog("debug_mark").getDialog()).clickOnItem(3);
            shadowOf((AlertDialog) dialog("debug_pick_layout").getDialog()).clickOnItem(2);
            assertEquals(ItemLayout.FULL_BLEED, ((PostItemTablet) post.getItem()).getLayoutType());
        } finally {
            FlipboardManager.instance.debugEnabled = false;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anAdPageIsPlacedAndItsImpressionReported() {
        // Ads are switched on and every ad's minImpressions set to 0 before the section opens, so
        // the first load can place an ad page.
        meta("sec-tech").put("ads", true);
        for (Object ad : server.list(server.state, "ads")) {
            ((Map<String, Object>) ad).put("minImpressions", 0);
        }
        SectionFragment f = open("sec-tech");
        // Scans the pages built so far for a FranchiseGroupItem and flips forward when none is
        // found, returning the first matching index.
        int adPage = waitFor(() -> {
            for (int i = 0; i < f.getPager().getViewCount(); i++) {
                if (f.getPager().getChildViewAt(i) instanceof FranchiseGroupItem) {
                    return i;
                }
            }
            f.getPager().flipNext();
            return null;
        });
        assertTrue(f.groups.get(adPage) instanceof Group.AdGroup);
        // Steers the current page toward the ad page one flip per poll, until the server has
        // logged an impression event.
        waitFor(() -> {
            int at = f.getPager().getCurrentIndex();
            if (at < adPage) {
                f.getPager().flipNext();
            } else if (at > adPage) {
                f.getPager().flipPrevious();
            }
            return server.list(server.state, "adEvents").toString().contains("impression");
        });
        // a refresh with new items takes the ad pages out and asks for an ad again
        View adView = f.getPager().getChildViewAt(adPage);
        // A new item is put at the front of sec-tech's items, so fetchNew brings in new content.
        server.list(server.map(server.state, "items"), "sec-tech").add(0, new java.util.LinkedHashMap<>(Map.of("id", "tech-0", "type", "post", "title", "Fresh")));
        f.section.fetchNew();
        // Passes only when no page is still the old ad view and some group is again an AdGroup.
        waitFor(() -> java.util.stream.IntStream.range(0, f.getPager().getViewCount()).noneMatch(i -> f.getPager().getChildViewAt(i) == adView)
                && f.groups.stream().anyMatch(group -> group instanceof Group.AdGroup));
    }

    @Test
    public void aFlaggedItemIsCoveredOnItsPageAndOnRebuiltPages() {
        SectionFragment f = open("sec-tech");
        PostItem post = waitFor(() -> {
            f.getPager().flipNext();
            return findPost(f.getPager().getChildViewAt(f.getPager().getCurrentIndex()));
        });
        int page = f.getPager().getCurrentIndex();
        Intent result = new Intent().putExtra("intent_extra_flag_inappropriate", true)
                .putExtra("intent_extra_flag_inappropriate_feed_id", post.getFeedItem().id);
        // The result carries the flag extra and the flagged item's id.
        f.onActivityResult(20034, android.app.Activity.RESULT_OK, result);
        // A single child that is not a ViewGroup means the post's content has been replaced by one
        // covering view.
        assertEquals(1, post.getChildCount());
        assertTrue(!(post.getChildAt(0) instanceof ViewGroup));
        // Building the page's group again from scratch must show the same single cover.
        ItemViewHolder card = f.buildGroupView(activity, f.groups.get(page));
        card.bindSection(f.section);
        PostItem rebuilt = findPost(card);
        assertEquals(1, rebuilt.getChildCount());
        assertTrue(!(rebuilt.getChildAt(0) instanceof ViewGroup));
    }

    @Test
    public void anAnonymousUserCreatesAnAccountBeforeTheInviteIsAccepted() {
        // The user's uid is removed and the first-run preference is set before the section opens.
        server.map(server.state, "user").remove("uid");
        FlipboardManager.instance.prefs.edit().putBoolean("first_run_done", true).commit();
        open("sec-news");
        AlertDialog ask = (AlertDialog) dialog("create_for_invite").getDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent create = started(flipboard.activities.CreateAccountActivity.class);
        // The create intent itself is passed back as the result data.
        shadow.receiveResult(create, android.app.Activity.RESULT_OK, create);
        waitFor(() -> String.valueOf(meta("sec-news").get("contributors")).contains("Sam Reader"));
    }

    @Test
    public void anEmptyProfileShowsItsOverlayAndTheLearnMoreBox() {
        // The profile section is inserted first in the user's sections, and the launch carries no
        // sid; the title check shows this section is the one displayed.
        server.list(server.map(server.state, "user"), "sections").add(0, new java.util.LinkedHashMap<>(Map.of("remoteId", "profile-9", "title", "Kim", "feedType", "profile")));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("flipboard.app");
        activity = Robolectric.buildActivity(SectionTabletActivity.class, launcher).setup().get();
        SectionHost host = waitFor(() -> {
            SectionFragment f = (SectionFragment) activity.getSupportFragmentManager().findFragmentByTag("section");
            // The overlay is read as the last child of the fragment's root view, and stays null
            // until that view exists.
            View last = f == null || f.getView() == null ? null : ((ViewGroup) f.getView()).getChildAt(((ViewGroup) f.getView()).getChildCount() - 1);
            return last instanceof SectionHost ? (SectionHost) last : null;
        });
        assertEquals("Kim", ((android.widget.TextView) host.getChildAt(0)).getText().toString());
        // Tapping the host's third child brings up the light_box dialog.
        host.getChildAt(2).performClick();
        assertNotNull(dialog("light_box"));
    }

    @Test
    public void newSidebarDataMakesTheNewPageboxesCandidates() {
        SectionFragment f = open("sec-tech");
        // A new pagebox is added to sec-tech's sidebar data before the fetch.
        server.list(server.map(server.state, "pageboxes"), "sec-tech").add(new java.util.LinkedHashMap<>(Map.of("groupId", "pb-new", "title", "New")));
        f.section.fetchNew();
        // Passes once the fragment's candidate pageboxes include the new groupId.
        waitFor(() -> f.candidateFranchises.stream().anyMatch(pagebox -> "pb-new".equals(pagebox.groupId)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFetchThatBringsANewCoverItemPutsItsPageUp() {
        SectionFragment f = open("sec-news");
        List<Object> items = server.list(server.map(server.state, "items"), "sec-news");
        ((Map<String, Object>) items.get(0)).put("id", "news-cover-2");
        items.add(1, new java.util.LinkedHashMap<>(Map.of("id", "news-0", "type", "post", "title", "Fresh")));
        // Waits until addingPages is clear before the refresh is started.
        waitFor(() -> !f.addingPages.get());
        f.section.refresh(false, null, false, null);
        waitFor(() -> "news-cover-2".equals(f.placeholderItem.id));
        // the new cover's group stands where its page does, and each group has its page
        assertEquals("news-cover-2", f.groups.get(0).items.get(0).id);
        // buildAllPages then builds a page for every group.
        SectionFragmentTest.buildAllPages(f);
    }
}
