/*
 * Tests the static MagazineActions helpers against a local StubServer under Robolectric. It covers
 * posting to magazines, adding and removing items, deleting, sharing and renaming magazines,
 * finding and carrying share targets, encoding images within a size budget, and sharing with an
 * optional image upload. Asynchronous results arrive through the shared ResultCallback, which
 * queues either the answer map or a failure string. answer() takes the next one within ten
 * seconds, while stored() and magazines() read what the stub recorded. Each test starts a fresh
 * server and an activity for mag-trips, and clears the static low-memory flag afterwards.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ShareActivity;
import flipboard.data.StringMap;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.model.ServiceInfo;
import flipboard.model.User;
import flipboard.service.CancellableCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback;
import flipboard.service.Section;
import flipboard.service.ShareTargetsListener;
import flipboard.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MagazineActionsTest {
    StubServer server;
    FlipboardManager manager;
    FlipboardActivity activity;
    /**
     * Callbacks fill the queue and the test thread drains it. Failures are queued as strings, so
     * instanceof StringMap tells success from failure.
     */
    final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    final ResultCallback callback = new ResultCallback() {
        public void onSuccess(StringMap answer) {
            answers.add(answer);
        }

        public void onFailure(String error) {
            answers.add("failed: " + error);
        }
    };

    @Before
    public void start() throws Exception {
        server = new StubServer(new File("stubs/data/server.json"), 0).start();
        manager = FlipboardManager.instance;
        manager.prefs.edit().putString("server_url", server.getBaseUrl()).commit();
        // The sid extra opens the activity on mag-trips, the magazine the delete test removes
        // while expecting the activity to finish.
        activity = Robolectric.buildActivity(FlipboardActivity.class, new Intent().putExtra("sid", "mag-trips")).setup().get();
    }

    @After
    public void stop() {
        server.stop();
        // lowMemoryMode is static and one test sets it, so it is cleared after every test.
        FlipboardManager.lowMemoryMode = false;
    }

    static Section section(String remoteId) {
        Section.Meta meta = new Section.Meta();
        meta.remoteId = remoteId;
        return new Section(meta);
    }

    Object answer() throws InterruptedException {
        return answers.poll(10, TimeUnit.SECONDS);
    }

    List<Object> stored(String key) {
        return server.list(server.state, key);
    }

    List<Object> magazines() {
        return server.list(server.map(server.state, "user"), "magazines");
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A null type clears the active network to simulate being offline; any other type installs a
     * connected network of that type.
     */
    void network(Integer type) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void composeAndAddToMagazinePostThroughTheServer() throws Exception {
        MagazineActions.addToMagazine("Hello", "flipboard", "A title", List.of("mag-trips"), "http://a", null, callback);
        assertEquals("post-1", ((StringMap) answer()).get("id"));
        MagazineActions.composeMagazinePost(callback, List.of("mag-tech"), "flipboard", "Look", "Title", "http://b", section("sec-tech"));
        assertEquals("post-2", ((StringMap) answer()).get("id"));
        Map<?, ?> post = (Map<?, ?>) stored("posts").get(1);
        // The second stored post must carry the message, the target list and the section id passed
        // to composeMagazinePost.
        assertEquals(List.of("Look", List.of("mag-tech"), "sec-tech"), List.of(post.get("message"), post.get("targets"), post.get("section")));
    }

    @Test
    public void addsItemsAndRemovesThemOnlyFromAnEditableMagazine() throws Exception {
        // This list is taken from the stub state before the calls, and its size changes as the
        // server handles them.
        List<Object> items = server.list(server.map(server.state, "items"), "mag-trips");
        FeedItem item = new FeedItem();
        item.id = "new-1";
        MagazineActions.addItemToMagazine(section("mag-trips"), item, callback);
        assertTrue(answer() instanceof StringMap);
        assertEquals(2, items.size());
        // Neither sec-tech nor a null id is an editable magazine, so these two calls must never
        // reach the callback. Only the mag-trips removal answers, which the final 300 ms poll
        // confirms.
        MagazineActions.removeFromMagazine(section("sec-tech"), item, callback);
        MagazineActions.removeFromMagazine(section(null), item, callback);
        MagazineActions.removeFromMagazine(section("mag-trips"), item, callback);
        assertTrue(answer() instanceof StringMap);
        assertEquals(1, items.size());
        assertNull(answers.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void deleteAsksFirstAndRemovesTheMagazineOnceTheServerAgrees() throws Exception {
        User user = manager.getUser();
        MagazineActions.confirmDeleteMagazine(activity, section("mag-trips"));
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation dialog names the magazine by its title, in quotes.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete magazine?", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("\"Road Trips\""));
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Confirming finishes the activity. The magazine leaves the user only once the server has
        // deleted it, which leaves two on the server.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        until(() -> user.findMagazine("mag-trips") == null);
        assertEquals(2, magazines().size());

        Magazine ghost = new Magazine();
        ghost.remoteId = "mag-ghost";
        user.magazines = new ArrayList<>(List.of(ghost));
        // The server does not know mag-ghost, so the local entry must remain.
        MagazineActions.deleteMagazine("mag-ghost");
        Thread.sleep(500);
        assertNotNull(user.findMagazine("mag-ghost"));
        // For an unknown magazine, the user's list is expected to end up with two entries again.
        MagazineActions.confirmDeleteMagazine(activity, section("mag-unknown"));
        until(() -> user.getMagazines().size() == 2);
    }

    @Test
    public void sharesAKnownMagazineAndRenamesIt() throws Exception {
        // An unknown magazine starts no activity; a known one starts ShareActivity carrying its
        // id.
        MagazineActions.shareMagazine(section("mag-unknown"), activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        MagazineActions.shareMagazine(section("mag-tech"), activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("mag-tech", started.getStringExtra("magazine"));
        MagazineActions.updateMagazine("mag-tech", "Gadgets");
        // The rename is checked on the stub's second magazine, polled until its title changes.
        until(() -> "Gadgets".equals(((Map<?, ?>) magazines().get(1)).get("title")));
    }

    static ServiceInfo service(String id, boolean hasShareTargets, boolean multiple) {
        ServiceInfo service = new ServiceInfo();
        service.id = id;
        service.hasShareTargets = hasShareTargets;
        service.allowsMultipleTargets = multiple;
        return service;
    }

    @Test
    public void shareTargetsFollowTheSelectionRules() throws Exception {
        BlockingQueue<List<Map.Entry<String, String>>> got = new LinkedBlockingQueue<>();
        ShareTargetsListener listener = new ShareTargetsListener() {
            public String getDefaultTarget() {
                return "me";
            }

            public void onShareTargets(StringMap targets) {
                got.add(new ArrayList<>(targets.entrySet()));
            }
        };
        // A service without share targets answers at once, mapping its own id to the listener's
        // default target, so poll needs no timeout.
        MagazineActions.fetchShareTargets(service("email", false, false), listener);
        assertEquals(List.of(Map.entry("email", "me")), got.poll());
        MagazineActions.fetchShareTargets(service("facebook", true, false), listener);
        // Facebook targets are keyed facebook-page and facebook-group rather than by the service
        // id. Only the first is given unless several targets are allowed.
        assertEquals(List.of(Map.entry("facebook-page", "fb-page")), got.poll(10, TimeUnit.SECONDS));
        MagazineActions.fetchShareTargets(service("facebook", true, true), listener);
        assertEquals(List.of(Map.entry("facebook-page", "fb-page"), Map.entry("facebook-group", "fb-group")), got.poll(10, TimeUnit.SECONDS));
        MagazineActions.fetchShareTargets(service("twitter", true, false), listener);
        assertEquals(List.of(Map.entry("twitter", "tw-1")), got.poll(10, TimeUnit.SECONDS));
        MagazineActions.fetchShareTargets(service("linkedin", true, false), listener);
        // An empty result is still delivered, as an empty map.
        assertEquals(List.of(), got.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void selectedTargetsTravelInAnIntentAndAreSavedOrToastedOnFailure() {
        StringMap targets = new StringMap();
        targets.put("twitter", "tw-1");
        targets.put("facebook-page", "fb-page");
        Intent intent = new Intent();
        // An empty selection reads back as null.
        MagazineActions.putSelectedShareTargets(intent, new StringMap());
        assertNull(MagazineActions.getSelectedShareTargets(intent));
        MagazineActions.putSelectedShareTargets(intent, targets);
        // A round trip keeps the entries in their original order.
        assertEquals(new ArrayList<>(targets.entrySet()), new ArrayList<>(MagazineActions.getSelectedShareTargets(intent).entrySet()));
        // The extra holds alternating keys and values. With an odd count, the lone trailing key is
        // ignored.
        intent.putStringArrayListExtra("flipboard.extra.selectedShareTargets", new ArrayList<>(List.of("a", "1", "b")));
        assertEquals(Map.of("a", "1"), MagazineActions.getSelectedShareTargets(intent));

        // On success the targets are saved as JSON under magazine-share. On failure a toast is
        // shown whose text depends on whether a network is active.
        CancellableCallback saver = MagazineActions.shareTargetCallback(targets);
        saver.onSuccess(new StringMap());
        assertEquals(FlipboardManager.gson.toJson(targets),
                activity.getSharedPreferences("persistent_store", 0).getString("magazine-share", null));
        saver.onFailure("boom");
        assertEquals("Sharing failed. Please try again.", ShadowToast.getTextOfLatestToast());
        network(null);
        saver.onFailure("boom");
        assertEquals("Sharing failed: you are offline.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesAreEncodedWithinTheBudgetOfMemoryAndConnection() throws Exception {
        // Seeded random pixels keep the PNG large and the test repeatable.
        int[] noise = new Random(1).ints(1000 * 1000).toArray();
        File file = new File(activity.getCacheDir(), "noise.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(noise, 1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FlipboardManager.lowMemoryMode = true;
        // In low-memory mode the decoded result must fit in 256 KB.
        int small = android.util.Base64.decode(MagazineActions.encodeImageForShare(activity, file.getPath()), 0).length;
        assertTrue(small <= 256 * 1024);
        FlipboardManager.lowMemoryMode = false;
        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi without low memory the budget grows: the result must exceed 576 KB yet stay
        // within 2 MB.
        int large = android.util.Base64.decode(MagazineActions.encodeImageForShare(activity, file.getPath()), 0).length;
        assertTrue(large > 576 * 1024 && large <= 2 * 1024 * 1024);
        // An unreadable path yields null.
        assertNull(MagazineActions.encodeImageForShare(activity, "/no/such/image.png"));
    }

    @Test
    public void sharingComposesOrUploadsTheFirstImage() throws Exception {
        byte[] png = Files.readAllBytes(new File("stubs/data/images/ad-orange-300x250.png").toPath());
        File image = new File(activity.getCacheDir(), "share.png");
        File other = new File(activity.getCacheDir(), "share.dat");
        Files.write(image.toPath(), png);
        Files.write(other.toPath(), png);
        // With no images, the post is composed directly through the second callback and stored
        // with its message.
        MagazineActions.shareWithOptionalImage(null, callback, null, List.of("mag-trips"), "flipboard", "No image", "T", "u", null, activity);
        assertTrue(answer() instanceof StringMap);
        assertEquals("No image", ((Map<?, ?>) stored("posts").get(0)).get("message"));

        Map<String, String> images = new LinkedHashMap<>();
        images.put("img-1", image.getPath());
        images.put("img-2", other.getPath());
        // The map keeps insertion order, and only the first image, img-1, is uploaded.
        MagazineActions.shareWithOptionalImage(callback, null, images, null, "flipboard", "m", "T", "u", null, activity);
        assertTrue(answer() instanceof StringMap);
        MagazineActions.shareWithOptionalImage(callback, null, Map.of("img-3", other.getPath()), null, "flipboard", "m", "T", "u", null, activity);
        assertTrue(answer() instanceof StringMap);
        // Size, width and height come back from the stub as doubles, and the data entry equals the
        // byte count.
        Map<?, ?> upload = (Map<?, ?>) stored("uploads").get(0);
        assertEquals(List.of("img-1", "image/png", (double) png.length, 300.0, 250.0, png.length),
                List.of(upload.get("image"), upload.get("mimeType"), upload.get("size"), upload.get("width"), upload.get("height"), upload.get("data")));
        // The .dat file holds the same PNG bytes but is sent as image/jpeg, so the type is not
        // taken from the content.
        assertEquals("image/jpeg", ((Map<?, ?>) stored("uploads").get(1)).get("mimeType"));

        // A missing file leads to no upload and no answer, and offline only a toast is shown. The
        // final poll and the unchanged count of two uploads confirm both.
        MagazineActions.shareWithOptionalImage(callback, null, Map.of("img-4", "/no/such/file.png"), null, "flipboard", "m", "T", "u", null, activity);
        network(null);
        MagazineActions.shareWithOptionalImage(callback, null, images, null, "flipboard", "m", "T", "u", null, activity);
        assertEquals("No network connection. Try again when you are online.", ShadowToast.getTextOfLatestToast());
        assertNull(answers.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(2, stored("uploads").size());
    }
}
