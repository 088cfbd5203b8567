/*
 * Covers the tablet post item. It tests the static rule that picks a layout from the slot size and
 * the item's image, how a bound PostItemTablet places its views for the chosen layout, and when
 * its image is loaded and dropped as the flip container changes page. It also tests how curatable
 * items get PostItemTablet2 with a curator button. Items are built by post() and go through
 * inflate(), which binds them to a fresh Section and lays them out at an exact size. Tests that
 * change the layout type or highlight measure and lay out again before reading positions. Image
 * and usage tests point the app's server_url preference at a local StubServer.
 */
package flipboard.gui.section.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.flipping.FlipViewContainer;
import flipboard.model.Author;
import flipboard.model.FeedItem;
import flipboard.model.ImageInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.stub.StubServer;

// A screen larger than the items, so that no full-bleed item counts as a wide tablet.
@Config(qualifiers = "w1280dp-h1280dp")
@RunWith(RobolectricTestRunner.class)
public class PostItemTest {
    final FlipboardActivity activity = Robolectric.buildActivity(FlipboardActivity.class).setup().get();

    /**
     * A negative imageWidth leaves image null. Any other value, zero included, attaches an image
     * of the given size that points to a path on the stub server.
     */
    static FeedItem post(String title, int imageWidth, int imageHeight) {
        FeedItem item = new FeedItem();
        item.id = "item-1";
        item.type = "post";
        item.service = "flipboard";
        item.title = title;
        if (imageWidth >= 0) {
            item.image = new ImageInfo();
            item.image.url = "/images/blue-900x600.png";
            item.image.width = imageWidth;
            item.image.height = imageHeight;
        }
        return item;
    }

    /**
     * Returns the outer PostItem; the tablet view bound to the item is reached through getItem().
     */
    PostItem inflate(FeedItem item, int width, int height) {
        PostItem post = (PostItem) View.inflate(activity, R.layout.post_item_tablet, null);
        post.setItem(new Section(), item);
        measureAndLayout(post, width, height);
        return post;
    }

    /**
     * Both specs are EXACTLY, so the view gets precisely the given size, laid out from the origin.
     */
    static void measureAndLayout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void chooseLayoutFollowsTheSlotAndTheImage() {
        FeedItem noImage = post("A title", -1, 0);
        // With the last argument true, even an imageless item is FULL_BLEED; with false it falls
        // back to NO_IMAGE.
        assertEquals(ItemLayout.FULL_BLEED, PostItemTablet.chooseLayout(600, 800, noImage, true));
        assertEquals(ItemLayout.NO_IMAGE, PostItemTablet.chooseLayout(600, 800, noImage, false));
        FeedItem wide = post("A title", 800, 400);
        // A 100 by 200 slot is refused an image even though the item has one.
        assertEquals(ItemLayout.NO_IMAGE, PostItemTablet.chooseLayout(100, 200, wide, false));
        // An image with zero width and height is treated like no image.
        assertEquals(ItemLayout.NO_IMAGE, PostItemTablet.chooseLayout(600, 800, post("A title", 0, 0), false));
        // At 600 wide the 2:1 image is 300 high, which leaves 60 of the 360 for the short title,
        // and IMAGE_TOP is chosen.
        assertEquals(ItemLayout.IMAGE_TOP, PostItemTablet.chooseLayout(600, 360, wide, false));
        // A title over 40 characters needs 100 dp under the image, which 60 dp are not.
        FeedItem longTitle = post("A title that runs well over forty characters", 800, 400);
        assertEquals(ItemLayout.IMAGE_RIGHT, PostItemTablet.chooseLayout(600, 360, longTitle, false));
        // In a slot only 170 high, the image goes to the right and spans the full height.
        assertEquals(ItemLayout.IMAGE_RIGHT_FULL_HEIGHT, PostItemTablet.chooseLayout(600, 170, wide, false));
        FeedItem portrait = post("A title", 400, 600);
        // A portrait image is placed on the right. In the wider but lower 600 by 400 slot it takes
        // the full height.
        assertEquals(ItemLayout.IMAGE_RIGHT, PostItemTablet.chooseLayout(400, 600, portrait, false));
        assertEquals(ItemLayout.IMAGE_RIGHT_FULL_HEIGHT, PostItemTablet.chooseLayout(600, 400, portrait, false));
    }

    @Test
    public void postItemTabletBindsAndLaysOutItsLayouts() {
        FeedItem item = post("A title", 800, 400);
        item.kicker = "news";
        Author ann = new Author();
        ann.displayName = "Ann";
        item.author = ann;
        PostItem post = inflate(item, 600, 800);
        PostItemTablet tablet = (PostItemTablet) post.getItem();
        assertSame(item, tablet.getItem());
        assertEquals(ItemLayout.IMAGE_TOP, tablet.getLayoutType());
        // The kicker is shown in upper case, and the byline starts with the author's name followed
        // by a bullet.
        assertEquals("NEWS", tablet.kickerView.getText().toString());
        assertTrue(tablet.bylineView.getText().toString().startsWith("Ann \u2022 "));
        assertEquals(600, tablet.imageView.getWidth());
        assertEquals(tablet.imageView.getBottom(), tablet.kickerView.getTop());
        // In IMAGE_TOP the kicker sits directly under the full-width image, and the title 8 px
        // below the kicker.
        assertEquals(tablet.kickerView.getBottom() + 8, tablet.titleView.getTop());
        // Taller than 230 dp: the phone attribution spans the bottom.
        assertEquals(View.GONE, tablet.attributionSmall.getVisibility());
        assertEquals(800, tablet.attributionPhone.getBottom());
        assertEquals(600, tablet.attributionPhone.getWidth());

        tablet.setLayoutType(ItemLayout.FULL_BLEED);
        measureAndLayout(post, 600, 800);
        // After a fresh measure and layout, FULL_BLEED shows the overlay and makes the image fill
        // all 800 px of height. The phone attribution is drawn over the image, with the title
        // ending 8 px above it.
        assertEquals(View.VISIBLE, tablet.overlayView.getVisibility());
        assertEquals(800, tablet.imageView.getHeight());
        assertTrue(tablet.attributionPhone.isOverlaid());
        assertEquals(tablet.attributionPhone.getTop() - 8, tablet.titleView.getBottom());

        // clearLayout drops the chosen type, so the next measure picks one again for the 600 by
        // 200 slot. It picks IMAGE_RIGHT_FULL_HEIGHT, with the small attribution because 200 is
        // under the 230 limit.
        tablet.clearLayout();
        measureAndLayout(post, 600, 200);
        assertEquals(ItemLayout.IMAGE_RIGHT_FULL_HEIGHT, tablet.getLayoutType());
        assertEquals(View.VISIBLE, tablet.attributionSmall.getVisibility());
        // The image ends 8 px short of the right edge.
        assertEquals(600 - 8, tablet.imageView.getRight());
        // Highlighting turns the same slot into FULL_BLEED on the next measure and layout.
        post.highlight();
        measureAndLayout(post, 600, 200);
        assertEquals(ItemLayout.FULL_BLEED, tablet.getLayoutType());
    }

    @Test
    public void imagesLoadNearTheCurrentPageAndAreDroppedAwayFromIt() throws Exception {
        // The flip container places each page with offsetPage, which tells the page's post items.
        StubServer server = new StubServer(new File("stubs/data/server.json"), 0).start();
        try {
            // The stub started on port 0 listens on a free port, and this preference points the
            // app's requests at it.
            FlipboardManager.instance.prefs.edit().putString("server_url", server.getBaseUrl()).commit();
            PostItem post = inflate(post("A title", 900, 600), 600, 800);
            PostItemTablet tablet = (PostItemTablet) post.getItem();
            FlipViewContainer pages = new FlipViewContainer(activity);
            pages.addFlippableView(new View(activity));
            pages.addFlippableView(new View(activity));
            // The post is the third page, at index 2.
            pages.addFlippableView(post);
            // No image is requested while no page is current.
            assertNull(tablet.imageView.getImageUrl());
            // With page 1 current, the post is the next page and its image is loaded.
            pages.setCurrentIndex(1);
            FLImageView loaded = tablet.imageView;
            // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each turn
            // so that callbacks posted by the download can run.
            for (int i = 0; i < 100 && loaded.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(loaded.getDrawable());
            // With page 0 current, the post is two pages away. The image view is replaced by a
            // fresh one at child 0 that holds no drawable, which is why the view captured earlier
            // is kept for comparison.
            pages.setCurrentIndex(0);
            assertNotSame(loaded, tablet.imageView);
            assertSame(tablet.imageView, post.getChildAt(0));
            assertNull(tablet.imageView.getDrawable());
        } finally {
            server.stop();
        }
    }

    @Test
    public void curatableItemsUsePostItemTablet2WithItsCuratorButton() throws Exception {
        StubServer server = new StubServer(new File("stubs/data/server.json"), 0).start();
        FlipboardManager.instance.prefs.edit().putString("server_url", server.getBaseUrl()).commit();
        FeedItem item = post("A title", 800, 400);
        // The curatable flag is what makes the bound view a PostItemTablet2.
        item.curatable = true;
        item.kicker = "news";
        item.source = "Example News";
        Author ann = new Author();
        ann.displayName = "Ann";
        item.author = ann;
        PostItem post = inflate(item, 1000, 1000);
        PostItemTablet2 tablet = (PostItemTablet2) post.getItem();
        assertEquals(ItemLayout.IMAGE_TOP, tablet.getLayoutType());
        // The source line joins the author's name and the source with a bullet.
        assertEquals("Ann \u2022 Example News", tablet.sourceView.getText().toString());
        // Outside FULL_BLEED the curator button is the view with id curator_button; after
        // highlighting it becomes curator_button_overlay.
        assertSame(post.findViewById(R.id.curator_button), tablet.curatorButtonView);
        assertTrue(tablet.curatorButtonView.getWidth() > 0);
        assertEquals(tablet.imageView.getBottom(), tablet.kickerView.getTop());
        assertEquals(tablet.imageView.getRight(), tablet.kickerView.getRight());
        assertEquals(tablet.kickerView.getBottom() + 8, tablet.titleView.getTop());
        assertEquals(tablet.titleView.getBottom(), tablet.attributionView.getTop());

        post.highlight();
        measureAndLayout(post, 1000, 1000);
        assertEquals(ItemLayout.FULL_BLEED, tablet.getLayoutType());
        assertSame(post.findViewById(R.id.curator_button_overlay), tablet.curatorButtonView);
        assertEquals(View.VISIBLE, tablet.dividerView.getVisibility());
        // Half a second after binding, the shown curator button is recorded in the usage log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // idleFor advances the looper clock by 500 ms so the delayed report runs. The loop then
        // waits up to about five seconds for the stub to record it.
        for (int i = 0; i < 100 && server.list(server.state, "usage").isEmpty(); i++) {
            Thread.sleep(50);
        }
        server.stop();
        // The recorded properties are compared through the map's toString form.
        assertEquals("{id=curatorButton}", ((Map<?, ?>) server.list(server.state, "usage").get(0)).get("properties").toString());
    }
}
