/*
 * A flip passes through fixed steps: queueFlips counts it, startPendingFlip takes one, beginFlip
 * claims the tile and counts it in activeFlips, releaseFlip reports completion and starts a
 * FlipAnimation, and the animation's last frame calls endFlip. endFlip lowers activeFlips, and
 * when that reaches zero it runs the queued end tasks, then starts the next pending flip or
 * reports idle. A touch drag uses the same beginFlip and releaseFlip but moves the tile by hand
 * between them. Animation steps all run on the main looper's handler, one after another.
 */
package flipboard.gui.flipping;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import flipboard.util.DateFormatter;
import flipboard.util.DisplayFormats;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The flip logic under the page container: the current index, the flip counts and pending flips,
 * the flip of the current page in a direction (by a horizontal touch drag or by call), and the
 * flip's stages handed to the subclass (flipWillComplete, onFlipFinished, onFlipsIdle,
 * onNextToLoadMore). A flip turns the tile of the page being turned: NEXT turns the current page's
 * tile from PI to 0, PREVIOUS turns the previous page's tile from 0 to PI. TileManager and the
 * tiles stand in for the GL renderer: the current page's view shows plainly.
 */
public abstract class FlipTransitionBase extends ViewGroup {
    /**
     * A whole turn (PI) animates in this many ms.
     */
    static final long FLIP_DURATION = 300;
    /**
     * Delay between animation steps, about 62 steps per second.
     */
    static final long FRAME_TIME = 16;
    protected static final DisplayFormats log = DisplayFormats.forName("flipping");
    protected static final DisplayFormats flipLog = DisplayFormats.forName("flips");

    /**
     * The base only reads it, in beginFlip and getDisplayedIndex; a subclass moves it in
     * flipWillComplete.
     */
    protected int currentIndex;
    /**
     * Flips finished, and the furthest page reached (index + 1).
     */
    public int flipCount;
    public int maxReached;
    /**
     * One tile per page index, fetched by index with getTile.
     */
    protected final TileManager tileManager;
    protected final TileManager.RenderView glView;
    /**
     * Goes up in beginFlip and down in endFlip; zero means no flip is running.
     */
    protected final AtomicInteger activeFlips = new AtomicInteger();
    protected boolean sourceId;
    protected int sourceWidth;
    protected int sourceHeight;
    protected final float pageDistance = 1.0f;
    protected boolean paused;
    protected boolean renderPending;
    /**
     * Set once the current touch gesture was used (a drag flip, a pinch); cleared at each touch down.
     */
    protected boolean touchConsumed;
    /**
     * Wall-clock time of the last touch down or move.
     */
    protected volatile long lastTouchTime;
    protected volatile long lastFrameTime;
    /**
     * Bound to the main looper, so animation frames and endFlip run on the UI thread one at a
     * time.
     */
    private final Handler flipHandler = new Handler(Looper.getMainLooper());
    /**
     * Drained only in endFlip, when activeFlips reaches zero.
     */
    private final List<Runnable> flipEndTasks = new ArrayList<>();
    /**
     * Flips asked for and not yet started: positive toward NEXT, negative toward PREVIOUS.
     */
    private int pendingFlips;
    private final int touchSlop;
    /**
     * Drag distance is measured from this x of the touch down.
     */
    private float downX;
    /**
     * Non-null exactly while a drag flip holds a tile; dragDirection belongs to that drag.
     */
    private FlipTile dragTile;
    private FlipDirection dragDirection;

    protected FlipTransitionBase(Context context) {
        super(context);
        tileManager = new TileManager(context);
        glView = tileManager.getRenderView();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public abstract View getCurrentView();

    protected abstract View getNextView();

    protected abstract View getPreviousView();

    /**
     * How many page textures may be kept around the current page.
     */
    protected abstract int maxTextures();

    /**
     * Whether the renderer may draw the page's tile from its texture.
     */
    protected abstract boolean shouldRenderPage(FlipTile texture, int index);

    public abstract TileTexture getTileAt(int position);

    public abstract int getViewCount();

    public abstract void flipToIndex(int position, boolean animated);

    /**
     * Called once a flip is sure to complete, before its animation ends: moves currentIndex.
     */
    public abstract void flipWillComplete(FlipDirection direction);

    /**
     * Called when a completed flip's animation ended.
     */
    public abstract void onFlipFinished(FlipDirection direction);

    protected abstract void checkVisibleTextures();

    /**
     * Called when the last running flip ended and no flip is pending.
     */
    protected void onFlipsIdle() {
        renderPending = false;
    }

    /**
     * Called when a flip to the next page is asked for on the last page.
     */
    protected void onNextToLoadMore() {
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    public final int getLastIndex() {
        // -1 when there are no pages.
        return getViewCount() - 1;
    }

    protected int getDisplayedIndex() {
        return currentIndex;
    }

    /**
     * The index of a child view relative to the displayed page, or -1.
     */
    public int getViewIndex(View childView) {
        int index = indexOfChild(childView);
        // With displayed page 4, a child at index 6 gives 2; a view that is not a child gives -1.
        return index < 0 ? -1 : index - getDisplayedIndex();
    }

    public final int getPendingFlips() {
        return pendingFlips;
    }

    public final boolean isFlipInProgress() {
        return activeFlips.get() > 0;
    }

    /**
     * The handler flips animate on: a task posted to it runs after the flip steps already queued.
     */
    public final Handler getFlipHandler() {
        return flipHandler;
    }

    public void initLayout() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected boolean allowsConcurrentFlips() {
        return false;
    }

    public final void flipNext() {
        queueFlips(1);
    }

    public final void flipPrevious() {
        queueFlips(-1);
    }

    public final void flipToStart() {
        // Jumps to page 0 without animation.
        flipToIndex(0, false);
    }

    /**
     * Adds count flips (negative: PREVIOUS) after those pending, and starts one when no flip runs.
     */
    final void queueFlips(int count) {
        // Calling flipNext twice quickly starts the first flip at once and leaves pendingFlips at
        // 1 while it runs, and endFlip then starts the second; flipNext followed by flipPrevious
        // during a flip cancels out to 0.
        pendingFlips += count;
        if (!isFlipInProgress()) {
            startPendingFlip();
        }
    }

    /**
     * Starts the next pending flip, animated to its end. False when none started and no flip runs;
     * a flip that cannot start drops the pending ones.
     */
    private boolean startPendingFlip() {
        if (pendingFlips == 0) {
            return false;
        }
        FlipDirection direction = pendingFlips > 0 ? FlipDirection.NEXT : FlipDirection.PREVIOUS;
        // Moves one step toward zero: -3 becomes -2 for one PREVIOUS flip.
        pendingFlips -= Integer.signum(pendingFlips);
        FlipTile tile = beginFlip(direction, 0.0f, 0.0f);
        if (tile == null) {
            // Dropping the rest stops a queue aimed past the first or last page from retrying;
            // returning isFlipInProgress lets endFlip report idle when nothing else is running.
            pendingFlips = 0;
            return isFlipInProgress();
        }
        // Released at once as complete, so flipWillComplete runs now and the animation turns the
        // tile straight to its end angle.
        releaseFlip(tile, direction, true);
        return true;
    }

    protected final FlipTile beginFlip(FlipDirection direction, float x, float y) {
        return beginFlip(direction, x, y, false);
    }

    /**
     * Starts turning a page and returns its tile, or null when there is no page that way (on the
     * last page a NEXT flip calls onNextToLoadMore). The touch point and freeMode shape the page's
     * curl, which is the renderer's.
     */
    protected FlipTile beginFlip(FlipDirection direction, float x, float y, boolean freeMode) {
        View target = direction == FlipDirection.NEXT ? getNextView() : getPreviousView();
        if (target == null) {
            if (direction == FlipDirection.NEXT) {
                onNextToLoadMore();
            }
            return null;
        }
        // Counted only when a tile is returned; each such call must be followed by releaseFlip,
        // whose animation ends in endFlip and the decrement, or activeFlips never gets back to
        // zero.
        activeFlips.incrementAndGet();
        // At index 3, NEXT turns tile 3 and PREVIOUS turns tile 2.
        return tileManager.getTile(direction == FlipDirection.NEXT ? currentIndex : currentIndex - 1);
    }

    /**
     * Lets go of a begun flip: it completes (flipWillComplete now, onFlipFinished at the end) or
     * turns back, animated from where its tile is.
     */
    protected final void releaseFlip(FlipTile tile, FlipDirection direction, boolean complete) {
        if (complete) {
            // Runs before the animation, so currentIndex moves as soon as the flip is let go.
            flipWillComplete(direction);
        }
        // NEXT completing goes to 0 and NEXT turning back to PI; PREVIOUS completing goes to PI
        // and turning back to 0.
        float target = (direction == FlipDirection.NEXT) == complete ? 0.0f : (float) Math.PI;
        // The first frame runs inside this call; if the tile is already at its target, the
        // duration is 0 and endFlip also runs before this returns.
        new FlipAnimation(tile, direction, complete, target).run();
    }

    /**
     * Runs task when the running flips have ended.
     */
    protected final void runOnFlipEnd(Runnable task) {
        // Only endFlip runs these, so a task added while no flip is running waits until a later
        // flip ends.
        flipEndTasks.add(task);
    }

    private void endFlip(FlipDirection direction, boolean complete) {
        if (complete) {
            // Called for every completed flip, even while other flips are still running.
            onFlipFinished(direction);
        }
        if (activeFlips.decrementAndGet() == 0) {
            // Copied first so a task that calls runOnFlipEnd adds to the next round instead of
            // changing the list during the loop.
            List<Runnable> tasks = new ArrayList<>(flipEndTasks);
            flipEndTasks.clear();
            for (Runnable task : tasks) {
                task.run();
            }
            // A newly started pending flip keeps the activity going; onFlipsIdle runs only when
            // none starts.
            if (!startPendingFlip()) {
                onFlipsIdle();
            }
        }
    }

    /**
     * Drops the page's texture so that it is made again.
     */
    protected void resetPage(int position) {
        tileManager.getTile(position).setTexture(null);
    }

    protected final void invalidateTextures() {
        for (int i = 0; i < getViewCount(); i++) {
            resetPage(i);
        }
    }

    /**
     * A horizontal drag past the touch slop turns a page: leftward NEXT, rightward PREVIOUS. The
     * tile follows the finger; let go past half way the flip completes, else it turns back.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture may start a new drag flip.
                touchConsumed = false;
                lastTouchTime = System.currentTimeMillis();
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                lastTouchTime = System.currentTimeMillis();
                float dx = ev.getX() - downX;
                // At most one drag flip per gesture: the first move past the slop sets
                // touchConsumed even when there is no page that way, so later moves do not try
                // again. With slop 8 and dx -10, a NEXT flip begins.
                if (dragTile == null && !touchConsumed && Math.abs(dx) > touchSlop) {
                    touchConsumed = true;
                    dragDirection = dx < 0 ? FlipDirection.NEXT : FlipDirection.PREVIOUS;
                    dragTile = beginFlip(dragDirection, ev.getX(), ev.getY(), true);
                    if (dragTile != null) {
                        // Children get a CANCEL copy so any child tracking the touch lets go;
                        // while the drag lasts the events return true and do not reach them.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragTile != null) {
                    float progress = dragProgress(dx);
                    // With width 1000 and dx -250, progress is 0.25 and a NEXT tile sits at
                    // 0.75·PI; a PREVIOUS drag with dx 250 puts its tile at 0.25·PI.
                    dragTile.setAngle((float) Math.PI * (dragDirection == FlipDirection.NEXT ? 1.0f - progress : progress));
                    glView.requestRender();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragTile != null) {
                    // With width 1000, letting go at dx -600 gives 0.6 and the flip completes;
                    // CANCEL always turns the page back.
                    boolean complete = ev.getActionMasked() == MotionEvent.ACTION_UP && dragProgress(ev.getX() - downX) > 0.5f;
                    FlipTile tile = dragTile;
                    // Cleared before releaseFlip so the next gesture can start a drag, even when
                    // the release ends the flip at once.
                    dragTile = null;
                    releaseFlip(tile, dragDirection, complete);
                    return true;
                }
                break;
            default:
                break;
        }
        // Returning true for DOWN keeps the rest of the gesture coming here even when no child
        // takes it.
        return super.dispatchTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    private float dragProgress(float dx) {
        // Max(1, width) avoids dividing by zero before layout; the sign is flipped for NEXT so
        // motion in the flip's direction counts as positive, and the value is then passed to
        // DateFormatter.clamp with bounds 0 and 1.
        float progress = (dragDirection == FlipDirection.NEXT ? -dx : dx) / Math.max(1, getWidth());
        return DateFormatter.clamp(progress, 0.0f, 1.0f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the size is recorded here.
        sourceWidth = right - left;
        sourceHeight = bottom - top;
    }

    /**
     * Turns a tile to its target angle over the part of FLIP_DURATION that is left, then ends the
     * flip.
     */
    private final class FlipAnimation implements Runnable {
        private final FlipTile tile;
        private final FlipDirection direction;
        private final boolean complete;
        private final float from;
        private final float to;
        /**
         * Timing starts when releaseFlip creates the animation.
         */
        private final long start = SystemClock.uptimeMillis();
        private final long duration;

        FlipAnimation(FlipTile tile, FlipDirection direction, boolean complete, float to) {
            this.tile = tile;
            this.direction = direction;
            this.complete = complete;
            this.from = tile.angle;
            this.to = to;
            // Turning from 0.75·PI to 0 takes 300 × 0.75 = 225 ms; an equal start and target give
            // 0, so the first frame finishes.
            this.duration = (long) (FLIP_DURATION * Math.abs(to - from) / Math.PI);
        }

        @Override
        public void run() {
            // Capped at 1 so a late frame lands exactly on the target angle.
            float progress = duration <= 0 ? 1.0f : Math.min(1.0f, (SystemClock.uptimeMillis() - start) / (float) duration);
            tile.setAngle(from + (to - from) * progress);
            glView.requestRender();
            if (progress < 1.0f) {
                flipHandler.postDelayed(this, FRAME_TIME);
            } else {
                // Reposting stops here, so endFlip runs exactly once per animation.
                endFlip(direction, complete);
            }
        }
    }
}
