/*
 * Tests FlipViewContainer under Robolectric: keeping the current page as pages are inserted,
 * removed and swapped; flip events and counters; touch drags; a flipmag's inner pages; pinch zoom
 * to the grid; auto-flip; the texture window; and flipping a new view over a cell. Each test calls
 * make, which builds a fresh activity and container, adds plain Views, registers a listener that
 * appends each event to events, and lays the container out at 300 by 400 pixels. Tests never wait
 * on real animation time except in the auto-flip test. Instead, idle moves the main looper's clock
 * forward, so flips and posted checks finish in a fixed order.
 */
package flipboard.gui.flipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.gui.toc.TocPageView;
import flipboard.service.FlipboardManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlipViewContainerTest {
    /**
     * Rebuilt by make in every test, so no state is carried from one test to the next.
     */
    FlipboardActivity activity;
    FlipViewContainer pager;
    /**
     * An entry is the event name alone when the listener gets a null direction, otherwise "EVENT
     * DIRECTION", such as "FLIP_FINISHED NEXT". Tests compare whole lists, so order matters.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Holds the pages in the order make added them, so assertSame can check which view sits at
     * which index after inserts and removals.
     */
    final List<View> pages = new ArrayList<>();

    void make(int count) {
        // setup() takes the activity through create, start and resume, so the container is
        // attached to a live window.
        activity = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        pager = new FlipViewContainer(activity);
        activity.setContentView(pager);
        for (int i = 0; i < count; i++) {
            View page = new View(activity);
            pages.add(page);
            pager.addFlippableView(page);
        }
        // The listener is registered after the pages are added, so only events from the test's own
        // calls are recorded.
        pager.addFlipListener((o, event, direction) -> events.add(direction == null ? event.name() : event + " " + direction));
        // Measuring and layout come last so the container has its 300 by 400 size before any test
        // translates or drags pages.
        size();
    }

    void size() {
        // The sizes are EXACTLY, so the container is exactly 300 wide and 400 tall. Page
        // translations of -400 and 400 and the halfway point of a drag (150) follow from these
        // sizes.
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 400);
    }

    void idle(long ms) {
        // Advances the paused main looper by ms and runs every message that falls due, which
        // drives flip animations and posted callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void touch(int action, float x, float y) {
        // Sends a single-pointer event with downTime 0 and the current uptime through
        // dispatchTouchEvent, so the container's own intercept and touch handling see it.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    ScaleGestureDetector pinch(float factor) {
        // The detector reports a fixed scale factor, so onScale can be called with exact factors
        // without producing real two-finger events.
        return new ScaleGestureDetector(activity, pager) {
            @Override
            public float getScaleFactor() {
                return factor;
            }
        };
    }

    @Test
    public void pagesKeepTheCurrentPageWhenInsertedOrRemovedBeforeIt() {
        make(3);
        pager.setCurrentIndex(1);
        View before = new View(activity);
        // The current page was at 1; a page inserted in front of it pushes it to 2, and the
        // current index follows it.
        pager.addFlippableViewAt(0, before);
        assertEquals(2, pager.getCurrentIndex());
        assertSame(pages.get(1), pager.getChildViewAt(2));
        // This insert lands after the current page at 2, so the current index stays put and the
        // count becomes 5.
        pager.addFlippableViewAt(3, new View(activity));
        assertEquals(2, pager.getCurrentIndex());
        assertEquals(5, pager.getViewCount());
        // Each cell's index field must match its position again after both inserts.
        for (int i = 0; i < 5; i++) {
            assertEquals(i, pager.getFlippableViews().get(i).index);
        }
        // Removing the page in front of the current one shifts the current index back from 2 to 1.
        pager.removeFlippableView(before);
        assertEquals(1, pager.getCurrentIndex());
        assertSame(pages.get(1), pager.getCurrentFlippable().getView());
        // Removing the current page makes the previous one current when fewer than two follow.
        pager.removeFlippableViewAt(3);
        // After the last removal the pages are p0, p1 (current), new. Removing p1 leaves one page
        // after it, so p0 at index 0 becomes current and must be active.
        pager.removeFlippableViewAt(1);
        assertEquals(0, pager.getCurrentIndex());
        assertTrue(pager.getCurrentFlippable().isActive());
        View swapped = new View(activity);
        // Replaces the view of the current cell at index 0. The cell itself stays as child 0 of
        // the container.
        pager.swapFlippableView(swapped);
        assertSame(swapped, pager.getChildViewAt(0));
        assertEquals(0, pager.indexOfChild(pager.getFlippableViews().get(0)));
        // Only two pages remain, so asking for index 2 yields null rather than throwing.
        assertNull(pager.getChildViewAt(2));
        // An index past the end is clamped to the last page, so 7 with two pages gives 1.
        pager.setCurrentIndex(7);
        assertEquals(1, pager.getCurrentIndex());
        size();
        // Once refreshed, pages before the current one sit one height above it (-400) and the
        // current page sits at 0.
        pager.refreshViewPositions();
        assertEquals(-400f, pager.getFlippableViews().get(0).getTranslationY(), 0f);
        assertEquals(0f, pager.getCurrentFlippable().getTranslationY(), 0f);
        // A jump puts the new current page in place and the one left behind away.
        pager.setCurrentIndex(0);
        assertEquals(0f, pager.getCurrentFlippable().getTranslationY(), 0f);
        assertEquals(400f, pager.getFlippableViews().get(1).getTranslationY(), 0f);
        // Removing the current first page makes the one page after it current.
        pager.removeFlippableViewAt(0);
        assertTrue(pager.getCurrentFlippable().isActive());
    }

    @Test
    public void flipsTellListenersAndCount() {
        make(4);
        // The second call arrives while the first flip is running, so it is queued as one pending
        // flip.
        pager.flipNext();
        pager.flipNext();
        assertTrue(pager.isFlipInProgress());
        assertEquals(1, pager.getPendingFlips());
        // One second of looper time lets both queued flips run to the end. The current index moves
        // from 0 to 2.
        idle(1000);
        assertFalse(pager.isFlipInProgress());
        assertEquals(2, pager.getCurrentIndex());
        // Each flip reports STARTED, WILL_COMPLETE and FINISHED. FLIPS_IDLE comes once, after the
        // queue is empty.
        assertEquals(Arrays.asList("FLIP_STARTED", "FLIP_WILL_COMPLETE NEXT", "FLIP_FINISHED NEXT", "FLIP_STARTED",
                "FLIP_WILL_COMPLETE NEXT", "FLIP_FINISHED NEXT", "FLIPS_IDLE"), events);
        assertTrue(pager.getCurrentFlippable().isActive());
        assertFalse(pager.getFlippableViews().get(0).isActive());
        pager.flipPrevious();
        idle(1000);
        assertEquals(1, pager.getCurrentIndex());
        // flipCount counts the two forward flips and one back. maxReached is 3 after the pager
        // reached index 2.
        assertEquals(3, pager.flipCount);
        assertEquals(3, pager.maxReached);
        // An animated jump straight to index 3, the last page.
        pager.flipToIndex(3, true);
        idle(1000);
        assertEquals(3, pager.getCurrentIndex());
        events.clear();
        // On the last page a forward flip first asks for more pages, then starts. It is not
        // finished yet because the looper has not run.
        pager.flipNext();
        assertEquals(Arrays.asList("FLIP_NEXT_TO_LOAD_MORE", "FLIP_STARTED"), events);
        // flipToStart lands on index 0 without idling. flipCount rises from 3 to 5 over the jump,
        // the load-more flip and this rewind.
        pager.flipToStart();
        assertEquals(0, pager.getCurrentIndex());
        assertEquals(5, pager.flipCount);
    }

    @Test
    public void dragFlipsPastHalfwayAndTurnsBackShort() {
        make(3);
        // Dragging from x 280 to 200 covers 80 of 300 pixels, short of halfway (150), so the page
        // turns back: the flip starts but never finishes.
        touch(MotionEvent.ACTION_DOWN, 280, 200);
        touch(MotionEvent.ACTION_MOVE, 240, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        idle(1000);
        assertEquals(0, pager.getCurrentIndex());
        assertEquals(Arrays.asList("FLIP_STARTED", "FLIPS_IDLE"), events);
        // This drag covers 240 pixels, past halfway, so releasing completes the flip to index 1.
        touch(MotionEvent.ACTION_DOWN, 280, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 40, 200);
        touch(MotionEvent.ACTION_UP, 40, 200);
        idle(1000);
        assertEquals(1, pager.getCurrentIndex());
        assertTrue(events.contains("FLIP_FINISHED NEXT"));
    }

    @Test
    public void aFlipmagPageTurnsItsInnerPagesFirst() {
        // Built with no plain pages, so the flipmag becomes page 0 and a plain View becomes page
        // 1.
        make(0);
        FlipmagDetailViewTablet flipmag = new FlipmagDetailViewTablet(activity);
        flipmag.addView(new View(activity));
        flipmag.addView(new View(activity));
        pager.addFlippableView(flipmag);
        pager.addFlippableView(new View(activity));
        // Laid out again because these pages were added after make's layout.
        size();
        // The first flip turns the flipmag's inner pages from 0 to 1, and the container stays on
        // page 0. Only the flip from the flipmag's last inner page moves the container.
        pager.flipNext();
        idle(1000);
        assertEquals(0, pager.getCurrentIndex());
        assertEquals(1, flipmag.getCurrentPage());
        pager.flipNext();
        idle(1000);
        assertEquals(1, pager.getCurrentIndex());
    }

    @Test
    public void pinchZoomsOutToTheGridAndBack() {
        // The preference is committed and the application's onCreate is run again before make, so
        // the container is built after both.
        FlipboardManager.instance.prefs.edit().putBoolean("pinch_zoom", true).commit();
        RuntimeEnvironment.getApplication().onCreate();
        make(9);
        pager.setCurrentIndex(4);
        // Any pinch-in with pinch zoom on moves the container into zoomedOut.
        pager.onScaleBegin(pinch(0.5f));
        assertTrue(pager.zoomedOut);
        // The zoom level stays between 0 (grid scale) and 1 (full size).
        pager.onScale(pinch(0.01f));
        // Scale = 0.31666666 + zoom × 0.68333334. A factor of 0.01 drives zoom down to its floor
        // of 0, leaving the grid scale.
        assertEquals(0.31666666f, pager.getCurrentFlippable().getScaleX(), 1e-5f);
        // A factor of 3 would push zoom above 1, so it is clamped to 1, which is full size.
        pager.onScale(pinch(3f));
        assertEquals(1f, pager.getCurrentFlippable().getScaleX(), 1e-5f);
        pager.onScale(pinch(0.5f));
        // Starting from zoom 1, a factor of 0.5 gives zoom 0.43. The scale is 0.43 × 0.68333334 +
        // 0.31666666 ≈ 0.6105.
        assertEquals(0.43f * 0.68333334f + 0.31666666f, pager.getCurrentFlippable().getScaleX(), 1e-4f);
        // Ending the pinch below full size settles into the grid, where the neighbouring pages,
        // page 0 among them, are active.
        pager.onScaleEnd(pinch(0.5f));
        idle(1000);
        assertTrue(pager.getFlippableViews().get(0).isActive());
        // While zoomed out, Back leaves the grid instead of finishing the activity. Once the
        // animation ends, page 0 is inactive again.
        activity.onBackPressed();
        assertFalse(pager.zoomedOut);
        assertFalse(activity.isFinishing());
        idle(1000);
        assertFalse(pager.getFlippableViews().get(0).isActive());
        pager.onScaleBegin(pinch(0.5f));
        pager.onScale(pinch(0.5f));
        pager.onScaleEnd(pinch(0.5f));
        // A tap in the grid's top-left corner picks page 0 and zooms back in to it.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertFalse(pager.zoomedOut);
        assertEquals(0, pager.getCurrentIndex());
    }

    @Test
    public void autoFlipTurnsAPageUntilStopped() throws InterruptedException {
        make(3);
        // The first call starts an auto flip and returns its handle. The second returns null
        // because a flip is already running.
        AutoFlipHandle handle = pager.startAutoFlip(0.2f, 0);
        assertNotNull(handle);
        assertNull(pager.startAutoFlip(0.2f, 60000));
        // Sleeps in real time as well as advancing the looper, for up to 200 rounds, until the
        // auto flip ends.
        for (int i = 0; i < 200 && pager.isFlipInProgress(); i++) {
            Thread.sleep(5);
            idle(10);
        }
        assertEquals(1, pager.getCurrentIndex());
        assertTrue(events.contains("FLIP_FINISHED NEXT"));
        // A fast auto flip stopped at once leaves no flip running, and the page stays at 1.
        pager.startAutoFlip(100f, 0).stop();
        idle(1000);
        assertFalse(pager.isFlipInProgress());
        assertEquals(1, pager.getCurrentIndex());
        // On the last page no flip starts: the container asks for more pages.
        pager.setCurrentIndex(2);
        assertNull(pager.startAutoFlip(0.2f, 0));
        assertTrue(events.contains("FLIP_NEXT_TO_LOAD_MORE"));
    }

    @Test
    public void textureChecksKeepAWindowAroundTheCurrentPage() {
        make(14);
        // Page 0's tile gets a texture before the jump to page 6, so the check must release it as
        // outside the window.
        pager.tileManager.getTile(0).setTexture(TextureFactory.instance.obtainTexture());
        pager.setCurrentIndex(6);
        for (FlipCell cell : pager.getFlippableViews()) {
            cell.dirty = false;
        }
        pager.postTextureCheck(0);
        // Twenty steps of 100 ms give the posted check and whatever it posts in turn time to run.
        for (int i = 0; i < 20; i++) {
            idle(100);
        }
        // One page behind (preloadRange) and maxTextures - 1 ahead.
        int last = 6 + pager.maxTextures() - 1;
        // With current page 6, the loaded pages run from 5 to last. If maxTextures() returned 4,
        // that would be pages 5 to 9, and every other tile must be empty or released.
        for (int i = 0; i < 14; i++) {
            FlipTile tile = pager.tileManager.getTile(i);
            // A tile counts as loaded only when it holds a texture that has not been released.
            assertEquals("page " + i, i >= 5 && i <= last, !tile.empty && !tile.released);
        }
    }

    @Test
    public void updateTileWithFlipTurnsANewPageOverTheCell() {
        make(0);
        TocPageView current = new TocPageView(activity);
        pager.addFlippableView(current);
        size();
        // The tile count before the flip is kept as the baseline.
        int tiles = pager.tileManager.getTileCount();
        TocPageView next = new TocPageView(activity);
        boolean[] done = new boolean[1];
        // Lays out next at the container's 300-pixel width and adds two tiles for the turn. The
        // callback only runs once the looper advances.
        pager.updateTileWithFlip(next, current, pager.getCurrentFlippable(), () -> done[0] = true);
        assertEquals(300, next.getWidth());
        assertEquals(tiles + 2, pager.tileManager.getTileCount());
        idle(100);
        assertTrue(done[0]);
        // The new view's pre-draw removes the two flip tiles, bringing the count back to the
        // baseline.
        next.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(tiles, pager.tileManager.getTileCount());
    }
}
