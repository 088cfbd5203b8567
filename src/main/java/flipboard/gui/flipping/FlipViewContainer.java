/*
 * Hosts a stack of full-screen pages for a GL page-flip renderer: each page is wrapped in a
 * FlipCell and kept at the same position in flippableViews, among the child views, and as a
 * FlipTile in tileManager. Adding or removing a page keeps those lists, the cells' index fields
 * and the page offsets in step, with tile changes made under tileManager's lock and view changes
 * expected on the UI thread. A flip runs through beginFlip, flipWillComplete and onFlipFinished,
 * which move currentIndex, adapt preloadRange and notify flip listeners. A texture check, posted
 * through postTextureCheck and textureCheckTask, releases textures outside a window around the
 * current page and rebuilds missing or stale ones within a short time budget per pass. A pinch
 * shrinks the nine pages around the current one into a 3x3 grid, and a tap, a pinch back or Back
 * zooms into one page.
 */
package flipboard.gui.flipping;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.OnBackPressedListener;
import flipboard.app.FlipboardApplication;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.gui.toc.TocPageView;
import flipboard.io.DisplaySettings;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.ChangeObserver;
import flipboard.util.DateFormatter;
import flipboard.util.DisplayFormats;
import flipboard.util.ObserverList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FlipViewContainer extends FlipTransitionBase implements ScaleGestureDetector.OnScaleGestureListener, OnBackPressedListener {
    /**
     * Shared by every 700 ms zoom animation in zoomToCell and onScaleEnd.
     */
    private static final TimeInterpolator ZOOM_INTERPOLATOR = new DecelerateInterpolator(3.0f);
    /**
     * Observers receive a FlipEvent plus the flip direction; the direction is null for FLIPS_IDLE,
     * FLIP_NEXT_TO_LOAD_MORE and FLIP_STARTED.
     */
    private ObserverList<Object, FlipEvent, FlipDirection> flipListeners = new ObserverList<>();
    /**
     * One match-parent params object reused for every cell added in addFlippableViewAt, so each
     * page fills the container.
     */
    final ViewGroup.LayoutParams childLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Tag set on placeholder pages created in beginFlip; a later flip onto a page carrying this
     * tag is refused.
     */
    private final String fakeTag = "fake";
    /**
     * 1 means the current page is at full size and 0 means the fully zoomed-out 3x3 grid; onScale
     * keeps it in that range.
     */
    private float zoomLevel = 1.0f;
    /**
     * Wall-clock time at which the last auto flip started; startAutoFlip uses it to space flips at
     * least minPageTime apart.
     */
    private long lastFlipTime;
    /**
     * The last amplified pinch step from onScale; positive while pinching in. onScaleEnd reads its
     * sign to choose grid or full page.
     */
    private float scaleDelta;
    /**
     * Fixed at construction; caps how many pages around currentIndex may keep a texture.
     */
    private final int maxTextures;
    /**
     * Read once at construction; when false no ScaleGestureDetector exists and dispatchTouchEvent
     * skips all zoom handling.
     */
    private final boolean scalingEnabled = FlipboardManager.instance.pinchZoomEnabled;
    private final ScaleGestureDetector scaleDetector;
    /**
     * One state object reused by every texture check pass; checkVisibleTextures resets its
     * counters and deadline before each pass.
     */
    private final TextureCheckState checkState;
    boolean attached;
    boolean zoomedOut;
    protected boolean legacyTextureFix;
    /**
     * Entry i is the page at position i; its FlipCell.index is i and tileManager tile i is its
     * texture. currentIndex points into this list.
     */
    protected final ArrayList<FlipCell> flippableViews;
    /**
     * Number of pages behind currentIndex that keep textures; the remaining maxTextures minus this
     * go ahead of it. onFlipFinished adapts it to the flip direction.
     */
    private int preloadRange = 1;
    /**
     * Counts texture check requests since the last completed pass; only the request that raises it
     * from 0 posts textureCheckTask, so bursts collapse into one pass.
     */
    final AtomicInteger pendingCheckCount = new AtomicInteger();
    final Runnable textureCheckTask = new TextureCheckTask(this);
    /**
     * Null until the first flip finishes; onFlipFinished compares against it to detect repeated
     * flips in one direction.
     */
    private FlipDirection lastFlipDirection;

    @Override
    public final View getCurrentView() {
        // The current FlipCell is itself the View shown for the current page.
        return getCurrentFlippable();
    }

    @Override
    protected final View getNextView() {
        // Null on the last page; also null on an empty list, because currentIndex 0 is then not
        // below size minus one, which is -1.
        return currentIndex >= this.flippableViews.size() - 1 ? null : this.flippableViews.get(currentIndex + 1);
    }

    @Override
    protected final View getPreviousView() {
        // Null on the first page, otherwise the cell just before the current one.
        return currentIndex == 0 ? null : this.flippableViews.get(currentIndex - 1);
    }

    public FlipViewContainer(Context context) {
        super(context);
        this.checkState = new TextureCheckState(this);
        this.flippableViews = new ArrayList<>();
        this.maxTextures = maxTextures();
        if (this.scalingEnabled) {
            this.scaleDetector = new ScaleGestureDetector(context, this);
        } else {
            this.scaleDetector = null;
        }
        // Makes getChildDrawingOrder take effect, so drawing order rotates with currentIndex.
        setChildrenDrawingOrderEnabled(true);
        getViewTreeObserver().addOnPreDrawListener(new PreDrawHandler(this));
        String model = Build.MODEL;
        // On these Honeycomb tablets pages are always rendered (see shouldRenderPage)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2 && model != null && (model.equalsIgnoreCase("GT-P6210") || model.equalsIgnoreCase("GT-P6200") || model.equalsIgnoreCase("SCH-I815"))) {
            // With this flag set, shouldRenderPage reports true for every page in range.
            this.legacyTextureFix = true;
        }
    }

    public final void addFlipListener(ChangeObserver<Object, FlipEvent, FlipDirection> listener) {
        this.flipListeners.addObserver(listener);
    }

    public final void removeFlipListener(ChangeObserver<Object, FlipEvent, FlipDirection> listener) {
        this.flipListeners.removeObserver(listener);
    }

    @Override
    protected int maxTextures() {
        // Devices reporting at least 536870912 bytes of total memory and running Jelly Bean or
        // later get 6 textures; all others get 4.
        if (((FlipboardApplication) FlipboardManager.instance.getAppContext()).getTotalMemory() >= 536870912L && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return 6;
        }
        return 4;
    }

    public final List<FlipCell> getFlippableViews() {
        return this.flippableViews;
    }

    /**
     * ArrayList.get throws when the container has no pages, so callers need at least one page.
     */
    public final FlipCell getCurrentFlippable() {
        return this.flippableViews.get(currentIndex);
    }

    /**
     * Always true here; when an override returns false, shouldRenderPage only renders cells marked
     * alwaysRender.
     */
    protected boolean canFlipNext() {
        return true;
    }

    @Override
    protected boolean shouldRenderPage(FlipTile texture, int index) {
        boolean result;
        if (index < 0 || index >= this.flippableViews.size()) {
            return false;
        }
        if (texture.empty || this.legacyTextureFix) {
            return true;
        }
        FlipCell cell = this.flippableViews.get(index);
        if (!canFlipNext() && !cell.alwaysRender || index < 0 || index >= this.flippableViews.size()) {
            result = false;
        } else {
            result = cell.redrawn;
        }
        return result;
    }

    @Override
    public final TileTexture getTileAt(int position) {
        if (position < 0 || position >= this.flippableViews.size()) {
            return null;
        }
        return TextureFactory.instance.createTexture(this.flippableViews.get(position));
    }

    @Override
    public final int getViewCount() {
        return this.flippableViews.size();
    }

    @Override
    public final void flipToIndex(int position, boolean animated) {
        // The flip is posted to the UI thread, so currentIndex has not changed yet when this
        // returns.
        FlipboardManager.instance.runOnUiThread(new FlipToIndexTask(this, position, animated));
    }

    public final void addFlippableView(View view) {
        addFlippableViewAt(-1, view);
    }

    /**
     * A negative or too-large position appends. Inserting at or before the current page shifts
     * currentIndex so the same page stays current: with pages A,B,C and currentIndex 1, inserting
     * at 0 makes currentIndex 2, still B.
     */
    public final synchronized void addFlippableViewAt(int position, View view) {
        boolean atEnd;
        int i = 0;
        assertOnUiThread("addFlippableView");
        // This check runs before position is clamped, so an append requested with -1 never shifts
        // currentIndex.
        if (position >= 0 && position <= currentIndex && !this.flippableViews.isEmpty()) {
            currentIndex++;
        }
        if (position < 0 || position > this.flippableViews.size()) {
            position = this.flippableViews.size();
        }
        if (position == this.flippableViews.size()) {
            atEnd = true;
        } else {
            atEnd = false;
        }
        FlipCell cell = new FlipCell(view, position);
        // Only the first page put into an empty container starts out active.
        cell.setActive(this.flippableViews.isEmpty());
        this.flippableViews.add(position, cell);
        addView(cell, position, this.childLayoutParams);
        // A page inserted before the end moves every following cell up by one, so their index
        // fields are rewritten.
        if (!atEnd) {
            for (int index = position + 1; index < this.flippableViews.size(); index++) {
                this.flippableViews.get(index).index = index;
            }
        }
        boolean hardwareLayers = AndroidUtil.useHardwareLayers(this);
        // Pages at or before the insertion point are re-offset when it lies at or before the
        // current page; otherwise the inserted page and all later ones are. Offsets are relative
        // to currentIndex.
        if (position <= currentIndex) {
            for (; i <= position; i++) {
                AndroidUtil.offsetPage(this.flippableViews.get(i), hardwareLayers, i - currentIndex);
            }
        } else {
            for (int index = position; index < this.flippableViews.size(); index++) {
                AndroidUtil.offsetPage(this.flippableViews.get(index), hardwareLayers, index - currentIndex);
            }
        }
        // The side and reflection tiles are created with the first page, when the tile manager
        // still has no tiles.
        if (this.tileManager.getTileCount() == 0) {
            SideTile sideQuad = new SideTile(this, this.tileManager);
            sideQuad.setDistance(pageDistance);
            sideQuad.setAngle((float) Math.toRadians(0.0d));
            this.tileManager.addTile(sideQuad);
            ReflectionTile reflectionQuad = new ReflectionTile(this, this.tileManager);
            reflectionQuad.setDistance(DisplaySettings.shared.getReflectionDistance());
            reflectionQuad.setAngle((float) Math.toRadians(180.0d));
            this.tileManager.addTile(reflectionQuad);
        }
        FlipTile tile = new FlipTile(this, this.tileManager);
        // Pages before the current one already lie flipped at 0 degrees; the current and later
        // pages start at 180.
        if (position < currentIndex) {
            tile.setAngle((float) Math.toRadians(0.0d));
        } else {
            tile.setAngle((float) Math.toRadians(180.0d));
        }
        // Bounds can only be set once the container has a size; before the first layout, onLayout
        // sets them.
        if (getWidth() > 0) {
            tile.setBounds(this.sourceId, getWidth(), getHeight(), getWidth(), getHeight(), 0.0f, 0.0f);
        }
        // Inserting at the same position keeps tile i matched with page i.
        this.tileManager.addTile(tile, position);
    }

    @Override
    public final int getViewIndex(View childView) {
        // Matches the FlipCell itself by equality, not its content. The result is relative to the
        // displayed page: 0 for it, negative for pages before it.
        int index = this.flippableViews.indexOf(childView);
        if (index < 0) {
            return super.getViewIndex(childView);
        }
        return index - getDisplayedIndex();
    }

    public final synchronized void removeFlippableView(View view) {
        // Searches from the end and compares content by identity, so if a view appears twice the
        // later page is removed.
        int i = this.flippableViews.size() - 1;
        boolean found = false;
        while (i >= 0 && !found) {
            if (this.flippableViews.get(i).content == view) {
                found = true;
            } else {
                i--;
            }
        }
        if (i >= 0) {
            removeFlippableViewAt(i);
        } else {
            log.warning("Can't find view %s in Flipping container while trying to remove it", view);
        }
    }

    public final synchronized void removeFlippableViewAt(int position) {
        assertOnUiThread("removeFlippableView");
        FlipCell itemToRemove = this.flippableViews.get(position);
        // Removing the current page hands the active state to a neighbour before the list changes.
        if (position == currentIndex) {
            FlipCell newCurrentItem = null;
            // When at least two pages follow, or the first page goes and one follows, the next
            // page becomes active and takes over currentIndex after the removal. Otherwise the
            // previous page becomes current and its tile turns to 180 degrees.
            if (this.flippableViews.size() > currentIndex + 2 || (currentIndex == 0 && this.flippableViews.size() > 1)) {
                newCurrentItem = this.flippableViews.get(currentIndex + 1);
            } else if (currentIndex > 0) {
                // Example: three pages with current page 1 being removed. 3 is not above 3 and
                // currentIndex is not 0, so page 0 becomes current.
                currentIndex--;
                newCurrentItem = this.flippableViews.get(currentIndex);
                this.tileManager.getTile(currentIndex).setAngle((float) Math.toRadians(180.0d));
            }
            if (newCurrentItem != null) {
                newCurrentItem.setActive(true);
            } else {
                log.warning("We're removing the only flippable view, that could be bad", new Object[0]);
            }
        } else if (position < currentIndex) {
            // Removing a page before the current one shifts currentIndex down, so the same page
            // stays current.
            currentIndex--;
        }
        // The page leaves the list, the child views and the tile list at the same position,
        // keeping all three aligned.
        this.flippableViews.remove(itemToRemove);
        removeView(itemToRemove);
        // Emptying the removed cell detaches its content view from it.
        itemToRemove.removeAllViews();
        this.tileManager.removeTile(position);
        // Pages after the removed one move down by one, so their index fields and offsets are
        // recomputed.
        for (int i = position; i < this.flippableViews.size(); i++) {
            this.flippableViews.get(i).index = i;
        }
        boolean hardwareLayers = AndroidUtil.useHardwareLayers(this);
        for (int i = position; i < this.flippableViews.size(); i++) {
            AndroidUtil.offsetPage(this.flippableViews.get(i), hardwareLayers, i - currentIndex);
        }
    }

    public final void swapFlippableView(View view) {
        // Only replaces the page at position 0 and carries its active state over; the tile for
        // that position is left as it is.
        assertOnUiThread("swapFlippableView");
        if (this.flippableViews.size() > 0) {
            FlipCell newCell = new FlipCell(view, 0);
            FlipCell cell = this.flippableViews.get(0);
            newCell.setActive(cell.isActive());
            this.flippableViews.remove(0);
            this.flippableViews.add(0, newCell);
            removeView(cell);
            cell.removeAllViews();
            addView(newCell, 0);
            return;
        }
        // With no pages there is nothing to swap, so only a warning is logged.
        log.warning("Invalid index (%s) to swap for child (%s)", Integer.valueOf(0), view.getClass());
    }

    @Override
    public final void flipWillComplete(FlipDirection direction) {
        // Ignores NEXT on the last page and PREVIOUS on the first. Otherwise it commits the flip:
        // either the tablet flipmag turns an inner page, or currentIndex moves by one.
        if ((direction != FlipDirection.NEXT || this.currentIndex < this.flippableViews.size() - 1) && (direction != FlipDirection.PREVIOUS || this.currentIndex != 0)) {
            boolean innerPageTurned;
            FlipCell fromCell = this.flippableViews.get(this.currentIndex);
            tileManager.lock("flipWillComplete");
            int newCellFlippedTo = 0;
            // A tablet flipmag with pages left in the flip direction turns an inner page instead
            // of changing cell. Example: on inner page 1 of 3 with NEXT, newCellFlippedTo becomes
            // 2 and currentIndex stays put.
            if (fromCell.content instanceof FlipmagDetailViewTablet) {
                FlipmagDetailViewTablet flipmagDetailViewTablet = (FlipmagDetailViewTablet) fromCell.content;
                int currentFlippy = flipmagDetailViewTablet.getCurrentPage();
                if (direction == FlipDirection.NEXT && currentFlippy < flipmagDetailViewTablet.getPageCount() - 1) {
                    innerPageTurned = true;
                    newCellFlippedTo = currentFlippy + 1;
                } else if (direction == FlipDirection.PREVIOUS && currentFlippy > 0) {
                    innerPageTurned = true;
                    newCellFlippedTo = currentFlippy - 1;
                } else {
                    innerPageTurned = false;
                }
            } else {
                innerPageTurned = false;
            }
            if (!innerPageTurned) {
                // currentIndex changes under the tile lock, and the catch releases the lock if the
                // update throws.
                try {
                    this.currentIndex = (direction == FlipDirection.NEXT ? 1 : -1) + this.currentIndex;
                } catch (Throwable th) {
                    tileManager.unlock();
                    throw th;
                }
            }
            tileManager.unlock();
            // After an inner page turn this is the same cell as fromCell.
            FlipCell toCell = this.flippableViews.get(this.currentIndex);
            FlipmagDetailViewTablet flippedTablet;
            if (innerPageTurned) {
                flippedTablet = (FlipmagDetailViewTablet) fromCell.content;
                flippedTablet.setCurrentPage(newCellFlippedTo);
            } else {
                flippedTablet = null;
            }
            // Queued on the tile manager rather than run here, so completion runs as a render-side
            // event; a render is then requested to process it.
            tileManager.queueEvent(new FlipCompletionTask(this, innerPageTurned, flippedTablet, newCellFlippedTo, fromCell, toCell));
            this.glView.requestRender();
            this.renderPending = true;
            this.flipListeners.notifyObservers(FlipEvent.FLIP_WILL_COMPLETE, direction);
        } else {
            log.error("flipWillComplete was called when we were already at the beginning or end. Ignoring");
        }
    }

    @Override
    protected void onFlipsIdle() {
        // Passes the base notification on to flip listeners.
        super.onFlipsIdle();
        this.flipListeners.notifyObservers(FlipEvent.FLIPS_IDLE, null);
    }

    @Override
    protected final void onNextToLoadMore() {
        super.onNextToLoadMore();
        this.flipListeners.notifyObservers(FlipEvent.FLIP_NEXT_TO_LOAD_MORE, null);
    }

    @Override
    public void onFlipFinished(FlipDirection direction) {
        // maxReached holds the count of pages reached so far, the highest currentIndex plus one.
        this.flipCount++;
        this.maxReached = Math.max(this.maxReached, this.currentIndex + 1);
        boolean hardwareLayers = AndroidUtil.useHardwareLayers(this);
        // Only the flip that finishes while it is the sole active flip posts the UI-thread
        // finishing work.
        if (this.activeFlips.get() == 1) {
            FlipboardManager.instance.runOnUiThread(new FlipFinishedTask(this, hardwareLayers));
        }
        // preloadRange adapts to the reading direction. With maxTextures 6 and a start of 1: the
        // first NEXT gives min(5, 2) = 2, and more NEXTs give max(2, -1) = 2, so 2 pages behind
        // and 4 ahead. A PREVIOUS then gives max(1, 1) = 1, and a second PREVIOUS gives min(4, 4)
        // = 4, so 4 behind and 2 ahead.
        if (this.lastFlipDirection == direction) {
            if (direction == FlipDirection.NEXT) {
                this.preloadRange = Math.max(2, this.preloadRange - 3);
            } else {
                this.preloadRange = Math.min(this.maxTextures - 2, this.preloadRange + 3);
            }
        } else {
            switch (direction) {
                case NEXT:
                    this.preloadRange = Math.min(this.maxTextures - 1, this.preloadRange + 1);
                    break;
                case PREVIOUS:
                    this.preloadRange = Math.max(1, this.preloadRange - 1);
                    break;
                default:
                    break;
            }
            // The direction is recorded only on a change; repeated flips leave it as it is.
            this.lastFlipDirection = direction;
        }
        this.flipListeners.notifyObservers(FlipEvent.FLIP_FINISHED, direction);
    }

    public final View getChildViewAt(int index) {
        if (index < 0 || index >= this.flippableViews.size()) {
            return null;
        }
        // Returns the first child of the cell rather than the cell itself; null when out of range.
        return this.flippableViews.get(index).getChildAt(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Every page tile is marked released under the lock, and a render is requested so the
        // render view picks up the change.
        this.attached = false;
        super.onDetachedFromWindow();
        tileManager.lock("clearTextures");
        try {
            for (int i = 0; i < this.flippableViews.size(); i++) {
                tileManager.getTile(i).released = true;
            }
            tileManager.getRenderView().requestRender();
        } finally {
            tileManager.unlock();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        this.attached = true;
        super.onAttachedToWindow();
        // Coming back onto a window makes the base class invalidate the textures released on
        // detach.
        invalidateTextures();
    }

    public final void scheduleTextureCheck() {
        if (!this.paused) {
            // Waits until at least 350 ms have passed since the last touch, but never less than
            // 100 ms. A touch 100 ms ago gives 250 ms; one 400 ms ago gives 100 ms. Nothing is
            // posted while paused.
            postTextureCheck((int) Math.max(350 - (System.currentTimeMillis() - this.lastTouchTime), 100));
        }
    }

    public final void postTextureCheck(int delay) {
        // Only the request that finds the counter at zero posts the task; later ones only raise
        // the count, and checkVisibleTextures reads it to decide whether to run again.
        if (this.pendingCheckCount.getAndIncrement() == 0) {
            FlipboardManager.instance.postDelayed((long) delay, this.textureCheckTask);
        }
    }

    private void checkPageTexture(int index, TextureCheckState s) {
        // Windows grow with distance d from the current page: a redraw counts as recent within 100
        // + 30d ms, a change within 250 + 30d ms. For d = 2 that is 160 ms and 310 ms, both
        // measured from the pass start.
        if (index >= 0 && index < this.flippableViews.size()) {
            FlipTile texture = tileManager.getTile(index);
            FlipCell cell = this.flippableViews.get(index);
            int distanceFromSelected = index > currentIndex ? index - currentIndex : currentIndex - index;
            int thresholdMs = (distanceFromSelected * 30) + 100;
            boolean changedRecently = cell.dirty && s.startTime - cell.dirtyTime < ((distanceFromSelected * 30) + 250);
            boolean hadViewRendered = cell.redrawn && s.startTime - cell.redrawTime < thresholdMs;
            // A page visited here lies inside the preload window, so any earlier release is
            // undone.
            texture.released = false;
            if (texture.empty) {
                // For an empty tile the current page (distance 0) goes straight to creation. A
                // neighbour waits while it was just redrawn, or while it is still changing without
                // having redrawn. Once the pass is out of time, every creation is deferred.
                if (distanceFromSelected <= 0 || !(hadViewRendered || (!cell.redrawn && changedRecently))) {
                    if (s.outOfTime) {
                        s.deferred++;
                        return;
                    }
                    s.created++;
                } else {
                    s.deferred++;
                    return;
                }
            } else if (!cell.dirty) {
                return;
            } else {
                if (cell.redrawn) {
                    s.staleRedraws++;
                }
                if (changedRecently) {
                    s.skippedChanged++;
                    if (hadViewRendered) {
                        s.skippedRedrawn++;
                        return;
                    }
                    return;
                } else if (s.outOfTime) {
                    s.deferred++;
                    return;
                } else {
                    s.updated++;
                    DisplayFormats logger = log;
                    Object[] args = {index, cell.redrawn, cell.dirty};
                }
            }
            FlipboardManager.instance.trace("FlipTransitionViews:checkPageTexture");
            // No texture is built during a flip or while the texture queue still holds work; the
            // page is counted as deferred so the pass is repeated.
            if (this.activeFlips.get() != 0 || TextureQueue.pendingCount() != 0) {
                s.deferred++;
            } else {
                TileTexture createdTexture = TextureFactory.instance.createTexture(cell);
                if (createdTexture == null) {
                    s.deferred++;
                } else {
                    DisplayFormats logger = log;
                    Object[] args = {texture.empty ? "created" : "updated", texture.id, this.currentIndex};
                    texture.setTexture(createdTexture);
                    // Clearing both flags marks the new texture as current for the cell's drawing.
                    cell.redrawn = false;
                    cell.dirty = false;
                }
            }
            // Once the 12 ms deadline is passed, outOfTime stays set for the rest of the pass, and
            // later pages are deferred instead of built.
            if (!s.outOfTime) {
                boolean outOfTime;
                if (System.currentTimeMillis() > s.deadline) {
                    outOfTime = true;
                } else {
                    outOfTime = false;
                }
                s.outOfTime = outOfTime;
            }
        }
    }

    @Override
    protected void checkVisibleTextures() {
        System.currentTimeMillis();
        long lastTouch = this.lastTouchTime;
        if (TextureFactory.instance != null && !this.paused) {
            long t = System.currentTimeMillis();
            TextureCheckState s = this.checkState;
            int checkCount = this.pendingCheckCount.get();
            s.startTime = System.currentTimeMillis();
            // Each pass has a 12 ms budget for building textures.
            s.deadline = s.startTime + 12;
            s.pruned = 0;
            s.deferred = 0;
            s.skippedRedrawn = 0;
            s.skippedChanged = 0;
            s.updated = 0;
            s.created = 0;
            s.outOfTime = false;
            int flippableViewCount = this.flippableViews.size();
            // Nothing is pruned or built while a flip is in progress.
            if (!isFlipInProgress()) {
                // Release textures outside the preload window around the current page
                int behindRange = this.preloadRange;
                // Example: currentIndex 10, preloadRange 2, maxTextures 6. Pages 7 and below are
                // released, pages 8 to 14 keep textures, and pages 15 and up are released.
                for (int before = this.currentIndex - behindRange - 1; before >= 0; before--) {
                    FlipTile texture = tileManager.getTile(before);
                    if (!(texture.empty || texture.released)) {
                        texture.released = true;
                        DisplayFormats logger = log;
                        (new Object[1])[0] = before;
                        s.pruned++;
                    }
                }
                int aheadRange = this.maxTextures - behindRange;
                for (int after = this.currentIndex + aheadRange + 1; after < flippableViewCount; after++) {
                    FlipTile texture = tileManager.getTile(after);
                    if (!(texture.empty || texture.released)) {
                        texture.released = true;
                        s.pruned++;
                        DisplayFormats logger = log;
                        (new Object[1])[0] = after;
                    }
                }
                // Pruning may run while flips are active, but building waits.
                if (this.activeFlips.get() > 0) {
                    return;
                }
                if (TextureFactory.instance.canCreateTextures() && tileManager.tryLock("checkTextures")) {
                    try {
                        // Checks the current page first, then alternates one ahead and one behind
                        // by growing distance, so the nearest pages get the time budget first.
                        checkPageTexture(this.currentIndex, s);
                        int max = Math.max(behindRange, aheadRange);
                        for (int offset = 1; offset <= max; offset++) {
                            if (offset <= aheadRange) {
                                checkPageTexture(this.currentIndex + offset, s);
                            }
                            if (offset <= behindRange) {
                                checkPageTexture(this.currentIndex - offset, s);
                            }
                        }
                        if (log.isEnabled() && s.created + s.updated - s.deferred > 0) {
                            DisplayFormats logger = log;
                            Object[] args = {s.created + s.updated, System.currentTimeMillis() - t, this.activeFlips.get(),
                                    s.created, s.updated, s.deferred, s.skippedChanged, s.skippedRedrawn, s.pruned};
                        }
                        // With deferrals or skips left, the task is posted again and the counter
                        // is left alone. Otherwise the counter returns to zero only if no request
                        // came in during the pass; a request that did come in forces another pass.
                        if (this.activeFlips.get() == 0 && (s.deferred + s.skippedChanged + s.skippedRedrawn > 0 || !this.pendingCheckCount.compareAndSet(checkCount, 0))) {
                            FlipboardManager.instance.postDelayed(50L, this.textureCheckTask);
                        }
                    } finally {
                        tileManager.unlock();
                    }
                } else {
                    // When textures cannot be created or the tile lock is busy, the check is
                    // retried in 50 ms.
                    FlipboardManager.instance.postDelayed(50L, this.textureCheckTask);
                }
            }
        }
    }

    @Override
    protected final void resetPage(int position) {
        // Clears the redraw and change flags before the base class resets the page, so the texture
        // check does not treat old changes as pending.
        FlipCell cell = this.flippableViews.get(position);
        cell.redrawn = false;
        cell.dirty = false;
        DisplayFormats logger = log;
        (new Object[1])[0] = position;
        super.resetPage(position);
    }

    public synchronized void setCurrentIndex(int index) {
        assertOnUiThread("setCurrentViewIndex");
        // Out-of-range indices are clamped: with 5 pages, 7 becomes 4 and a warning is logged.
        int newIndex = DateFormatter.clamp(index, 0, this.flippableViews.size() - 1);
        if (newIndex != index) {
            log.warning("Invalid index set in SetCurrentViewIndex (%s). Valid range = 0 - %s. Clamped to %s", Integer.valueOf(index), Integer.valueOf(this.flippableViews.size() - 1), Integer.valueOf(newIndex));
        }
        if (newIndex != currentIndex) {
            // The new page is activated before the old one is deactivated.
            this.flippableViews.get(newIndex).setActive(true);
            if (currentIndex >= 0 && currentIndex < this.flippableViews.size()) {
                this.flippableViews.get(currentIndex).setActive(false);
            }
            currentIndex = newIndex;
            // Pages before the new current page lie flat at 0 degrees, the rest at 180, matching
            // the angles set on insertion; offsets are then recomputed.
            for (int i = 0; i < newIndex; i++) {
                tileManager.getTile(i).setAngle((float) Math.toRadians(0.0d));
            }
            for (int i = newIndex; i < this.flippableViews.size(); i++) {
                tileManager.getTile(i).setAngle((float) Math.toRadians(180.0d));
            }
            refreshViewPositions();
        }
    }

    /**
     * Shows overlay over the pages: it is added on top of this container, in its parent.
     */
    public final void showOverlay(View overlay) {
        ViewGroup parent = (ViewGroup) getParent();
        // Does nothing when the container has no parent or the overlay already has one.
        if (parent != null && overlay.getParent() == null) {
            parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public final void refreshViewPositions() {
        boolean hardwareLayers = AndroidUtil.useHardwareLayers(this);
        for (int i = this.flippableViews.size() - 1; i >= 0; i--) {
            // Offset i - currentIndex gives 0 for the current page, negatives before it and
            // positives after it.
            AndroidUtil.offsetPage(this.flippableViews.get(i), hardwareLayers, i - currentIndex);
        }
    }

    private static void assertOnUiThread(String description) {
        // Calls from another thread are only logged, not refused.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            log.error("View actions must be performed on the UI thread (%s)", description);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long t = System.currentTimeMillis();
        // Takes the spec sizes as they are, whatever the mode. The GL view is re-measured only
        // when its size differs, and every cell gets the same specs.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        if (!(this.glView.getMeasuredWidth() == View.MeasureSpec.getSize(widthMeasureSpec) && this.glView.getMeasuredHeight() == View.MeasureSpec.getSize(heightMeasureSpec))) {
            this.glView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        for (View v : this.flippableViews) {
            v.measure(widthMeasureSpec, heightMeasureSpec);
        }
        if (log.isEnabled()) {
            DisplayFormats logger = log;
            (new Object[1])[0] = System.currentTimeMillis() - t;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        long t = System.currentTimeMillis();
        super.onLayout(changed, left, top, right, bottom);
        // Tile bounds use the source size and id rather than the layout box; the lock keeps them
        // from changing during a render.
        tileManager.lock("onLayout");
        try {
            if (this.flippableViews.size() > 0) {
                int width = right - left;
                int height = bottom - top;
                for (int i = this.flippableViews.size() - 1; i >= 0; i--) {
                    this.flippableViews.get(i).layout(0, 0, width, height);
                    tileManager.getTile(i).setBounds(this.sourceId, this.sourceWidth, this.sourceHeight, this.sourceWidth, this.sourceHeight, 0.0f, 0.0f);
                }
                tileManager.getSideTile().setBounds(this.sourceId, this.sourceWidth, this.sourceHeight, this.sourceWidth, this.sourceHeight, 0.0f, 0.0f);
                tileManager.getReflectionTile().setBounds(this.sourceId, this.sourceWidth, this.sourceHeight, this.sourceWidth, this.sourceHeight, 0.0f, 0.0f);
            }
            if (log.isEnabled()) {
                DisplayFormats logger = log;
                (new Object[1])[0] = System.currentTimeMillis() - t;
            }
        } finally {
            tileManager.unlock();
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Drawing starts at the current page and wraps around. With 5 children and currentIndex 2
        // the order is 2, 3, 4, 0, 1, so pages before the current one are drawn last.
        return (this.currentIndex + i) % childCount;
    }

    public final void updateTileWithFlip(TocPageView newView, TocPageView currentView, FlipCell cell, Runnable afterComplete) {
        // Without both views or an active cell, no transition runs and afterComplete is just
        // posted to the UI thread.
        if (cell == null || !cell.isActive() || newView == null || currentView == null) {
            FlipboardManager.instance.runOnUiThread(afterComplete);
            return;
        }
        tileManager.lock("updateTileWithFlip");
        // A view that is not yet laid out is measured exactly at the current view's size.
        if (newView.getWidth() <= 0 || newView.getHeight() <= 0) {
            newView.measure(View.MeasureSpec.makeMeasureSpec(currentView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(currentView.getHeight(), View.MeasureSpec.EXACTLY));
            newView.layout(0, 0, newView.getMeasuredWidth(), newView.getMeasuredHeight());
        }
        int[] location = AndroidUtil.getLocationOnScreen(currentView);
        int parentWidth = currentView.getWidth();
        int parentHeight = currentView.getHeight();
        // Two overlay tiles are built: one from the current view's image and one, temporary, from
        // the new view's image. The new tile is sourced from the current one and attached to it.
        OverlayTile currentTile = new OverlayTile(this, this.tileManager, cell);
        currentTile.setBounds(true, parentWidth, parentHeight, this.sourceWidth, this.sourceHeight, location[0], location[1]);
        currentTile.setTexture(TextureFactory.instance.createTexture(currentView));
        OverlayTile newTile = new OverlayTile(this, this.tileManager, cell);
        newTile.setBounds(true, parentWidth, parentHeight, this.sourceWidth, this.sourceHeight, location[0], location[1]);
        newTile.setTexture(TextureFactory.instance.createTexture(newView));
        newView.rendered = false;
        newTile.prepare();
        newTile.setSourceTile(currentTile);
        DisplayFormats logger = flipLog;
        newTile.temporary = true;
        currentTile.attachTile(newTile);
        // The pre-draw listener receives the new view and its tile; rendered is cleared just
        // before, so the view's next draw is seen as new.
        newView.getViewTreeObserver().addOnPreDrawListener(new TileUpdatePreDrawListener(this, newView, newTile));
        this.tileManager.addTile(newTile);
        this.tileManager.addTile(currentTile);
        if (afterComplete != null) {
            // afterComplete goes through the tile manager's event queue rather than running now.
            this.tileManager.queueEvent(afterComplete);
        }
        newTile.setAngle((float) Math.toRadians(0.0d));
        this.tileManager.getRenderView().requestRender();
        tileManager.unlock();
    }

    @Override
    protected final FlipTile beginFlip(FlipDirection direction, float x, float y, boolean freeMode) {
        FlipTile texToUpdate;
        // Returns null, so no flip starts, when another flip is active and concurrent flips are
        // off, or when there are no pages.
        if (!allowsConcurrentFlips() && this.activeFlips.get() > 0) {
            texToUpdate = null;
        } else if (this.flippableViews.isEmpty()) {
            texToUpdate = null;
        } else {
            FlipCell fromCell = this.flippableViews.get(this.currentIndex);
            boolean justAdded = false;
            boolean usedFakeTex;
            // When the current page is a tablet flipmag with an inner page in the flip direction,
            // the neighbouring tile gets that inner page drawn into it. Flipping then shows the
            // next inner page rather than the next cell.
            if (fromCell.content instanceof FlipmagDetailViewTablet) {
                FlipmagDetailViewTablet flipmagDetailViewTablet = (FlipmagDetailViewTablet) fromCell.content;
                int tabletPageToDirection = flipmagDetailViewTablet.getCurrentPage();
                if (direction == FlipDirection.NEXT && tabletPageToDirection < flipmagDetailViewTablet.getPageCount() - 1) {
                    tabletPageToDirection++;
                    usedFakeTex = true;
                } else if (direction == FlipDirection.PREVIOUS && tabletPageToDirection > 0) {
                    tabletPageToDirection--;
                    usedFakeTex = true;
                } else {
                    usedFakeTex = false;
                    tabletPageToDirection = 0;
                }
                if (usedFakeTex) {
                    // A placeholder page lets the tablet flipmag flip past the first or last cell
                    int newFake;
                    switch (direction) {
                        case NEXT:
                            // On the last cell there is no neighbour to draw into, so a
                            // placeholder page is appended; on NEXT the tile before the current
                            // one is laid flat.
                            newFake = this.currentIndex + 1;
                            if (newFake == this.flippableViews.size()) {
                                View fake = new View(getContext());
                                fake.setTag("fake");
                                addFlippableViewAt(-1, fake);
                                justAdded = true;
                            }
                            if (this.currentIndex > 0) {
                                tileManager.getTile(this.currentIndex - 1).setAngle((float) Math.toRadians(0.0d));
                            }
                            break;
                        case PREVIOUS: {
                            int previous = this.currentIndex - 1;
                            // On the first cell a placeholder is inserted at 0. Example:
                            // currentIndex 0, so previous is -1 and newFake 0. The insert shifts
                            // currentIndex to 1, so the placeholder's tile gets the inner page and
                            // the tablet's tile turns to 180.
                            newFake = Math.max(0, previous);
                            if (previous != newFake) {
                                View fake2 = new View(getContext());
                                fake2.setTag("fake");
                                addFlippableViewAt(0, fake2);
                                justAdded = true;
                            }
                            tileManager.getTile(this.currentIndex).setAngle((float) Math.toRadians(180.0d));
                            break;
                        }
                        default:
                            newFake = this.currentIndex - 1;
                            break;
                    }
                    if (newFake < this.flippableViews.size()) {
                        FlipTile newTex = tileManager.getTile(newFake);
                        TileTexture drawnTexture = TextureFactory.instance.obtainTexture();
                        flipmagDetailViewTablet.drawPage(new Canvas(drawnTexture.bitmap), tabletPageToDirection);
                        newTex.setTexture(drawnTexture);
                        // The neighbour's flags are cleared so the texture check does not replace
                        // the drawn inner page.
                        this.flippableViews.get(newFake).redrawn = false;
                        this.flippableViews.get(newFake).dirty = false;
                    }
                }
            } else {
                usedFakeTex = false;
            }
            if (!usedFakeTex) {
                int nextIndex;
                switch (direction) {
                    case NEXT:
                        nextIndex = this.currentIndex + 1;
                        break;
                    case PREVIOUS:
                        nextIndex = this.currentIndex - 1;
                        break;
                    default:
                        nextIndex = this.currentIndex - 1;
                        break;
                }
                FlipTile tex = tileManager.getTile(nextIndex);
                // When the tablet has no inner page left, flipping onto a placeholder page is
                // refused with haptic feedback. Any other neighbour has its texture rebuilt from
                // its cell before the flip.
                if ((fromCell.content instanceof FlipmagDetailViewTablet) && nextIndex < this.flippableViews.size() && nextIndex >= 0) {
                    FlipCell nextCell = this.flippableViews.get(nextIndex);
                    if (nextCell.content.getTag() == fakeTag) {
                        DisplayFormats logger = log;
                        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        return null;
                    }
                    tex.setTexture(TextureFactory.instance.createTexture(nextCell));
                    nextCell.redrawn = false;
                    nextCell.dirty = false;
                }
            }
            texToUpdate = super.beginFlip(direction, x, y, freeMode);
            // A placeholder added for this flip is removed by FakeViewCleanupTask when the flip
            // ends.
            if (justAdded) {
                runOnFlipEnd(new FakeViewCleanupTask(this));
            }
            this.flipListeners.notifyObservers(FlipEvent.FLIP_STARTED, null);
        }
        return texToUpdate;
    }

    public static boolean isViewFlippable(View view) {
        View tmp = view;
        // Walks up the parents to the nearest FlipCell and reports whether it is active. A chain
        // that ends, or leaves View parents, first gives false.
        while (!(tmp instanceof FlipCell)) {
            ViewParent parent = tmp.getParent();
            if (parent == null || !(parent instanceof View)) {
                return false;
            }
            tmp = (View) parent;
        }
        return ((FlipCell) tmp).isActive();
    }

    public final AutoFlipHandle startAutoFlip(float seconds, int minPageTime) {
        AutoFlipTask autoAdvanceTask = null;
        this.lastFrameTime = SystemClock.elapsedRealtime();
        long now = System.currentTimeMillis();
        // Returns null when called within minPageTime ms of the last auto flip, or when the flip
        // is refused.
        if (now - this.lastFlipTime >= ((long) minPageTime)) {
            this.lastFlipTime = now;
            int leftIndex = getDisplayedIndex();
            // The displayed page and the next one must have textures before the flip, so missing
            // ones are built on the spot.
            if (tileManager.getTile(leftIndex).empty) {
                tileManager.getTile(leftIndex).setTexture(getTileAt(leftIndex));
            }
            if (tileManager.getTile(leftIndex + 1).empty) {
                tileManager.getTile(leftIndex + 1).setTexture(getTileAt(leftIndex + 1));
            }
            FlipTile tex = beginFlip(FlipDirection.NEXT, 0.0f, 0.0f);
            if (tex != null) {
                tex.setAutoFlipping(true);
                autoAdvanceTask = new AutoFlipTask(this, seconds, minPageTime, tex);
                // The task runs every 10 ms from now on the shared timer, driving the started
                // flip.
                FlipboardManager.instance.timer.scheduleAtFixedRate(autoAdvanceTask, 0, 10);
            }
        }
        return autoAdvanceTask;
    }

    private void enableZoomOut() {
        FlipboardManager.instance.trace("FlipTransitionViews:enabledZoomedOut");
        this.zoomedOut = true;
        // The window is currentIndex - 4 to currentIndex + 4; pages in range are activated and
        // their running animations cleared, so all nine can be shown.
        for (int i = 0; i < 9; i++) {
            int viewAtIndex = this.currentIndex + i - 4;
            if (viewAtIndex >= 0 && viewAtIndex <= this.flippableViews.size() - 1) {
                FlipCell view = this.flippableViews.get(viewAtIndex);
                view.setActive(true);
                view.clearAnimation();
            }
        }
    }

    private void zoomToCell(int cellIndex) {
        ViewPropertyAnimator animation;
        FlipboardManager.instance.trace("FlipTransitionViews:enabledZoomedOut");
        this.zoomedOut = false;
        this.zoomLevel = 1.0f;
        // cellIndex is an offset from currentIndex; one that leaves the page range falls back to
        // 0, the current page.
        if (this.currentIndex + cellIndex > this.flippableViews.size() - 1 || this.currentIndex + cellIndex < 0) {
            cellIndex = 0;
        }
        int currentCell = this.currentIndex + cellIndex;
        for (int i = 0; i < 9; i++) {
            final int viewAtIndex = this.currentIndex + i - 4;
            if (viewAtIndex >= 0 && viewAtIndex <= this.flippableViews.size() - 1) {
                // Tile angles are reset around the target: before it at 0 degrees, at and after it
                // at 180.
                tileManager.getTile(viewAtIndex).setAngle((float) Math.toRadians(viewAtIndex < currentCell ? 0.0d : 180.0d));
                final FlipCell view = this.flippableViews.get(viewAtIndex);
                if (viewAtIndex != currentCell) {
                    AndroidUtil.offsetPage(view, true, viewAtIndex - currentCell);
                    // Other pages animate to full scale just above or below the screen, depending
                    // on their side of the target; the target animates to the origin.
                    int offsetY = viewAtIndex < currentCell ? -getHeight() : getHeight();
                    animation = view.animate().x(0.0f).y((float) offsetY).scaleX(1.0f).scaleY(1.0f).setInterpolator(ZOOM_INTERPOLATOR).setDuration(700);
                    animation.withLayer().withEndAction(new ZoomInEndAction(this, view));
                } else {
                    animation = view.animate().x(0.0f).y(0.0f).scaleX(1.0f).scaleY(1.0f).setInterpolator(ZOOM_INTERPOLATOR).setDuration(700);
                    animation.withLayer();
                }
            }
        }
        // currentIndex changes only after the loop, so the window walked is the one around the old
        // current page.
        this.currentIndex = currentCell;
    }

    @Override
    public boolean exitZoomedOut() {
        // Used as the Back handler set in onScaleEnd: when zoomed out it zooms into the current
        // page and reports true, otherwise false.
        boolean actionDone = false;
        if (this.zoomedOut) {
            zoomToCell(0);
            actionDone = true;
        }
        return actionDone;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean actionDone = false;
        if (this.scalingEnabled) {
            // The detector sees every event; while a pinch is in progress, children get nothing.
            this.scaleDetector.onTouchEvent(ev);
            if (this.scaleDetector.isInProgress()) {
                actionDone = true;
            } else if (this.zoomedOut && !this.touchConsumed) {
                actionDone = true;
                int width = getWidth();
                int height = getHeight();
                // Example: width 900, height 1500, tap at (800, 200). Column = (int) 2.67 = 2 and
                // row = (int) 0.4 = 0, so the offset is 0*3 + 2 - 4 = -2, two pages before the
                // current one.
                int x = (int) ((3.0f * ev.getX()) / ((float) width));
                // Offset of the tapped cell in the 3x3 grid relative to the centre cell
                zoomToCell((((int) ((3.0f * ev.getY()) / ((float) height))) * 3) + x - 4);
                this.touchConsumed = true;
            }
        }
        if (actionDone) {
            return actionDone;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The step is 1 minus the scale factor, times 1.14. A factor of 0.9 gives a delta of
        // 0.114, taking zoomLevel from 1 to 0.886.
        this.scaleDelta = 1.0f - detector.getScaleFactor();
        this.scaleDelta = (float) (((double) this.scaleDelta) * 1.14d);
        this.zoomLevel -= this.scaleDelta;
        this.zoomLevel = DateFormatter.clamp(this.zoomLevel, 0.0f, 1.0f);
        float minCellWidth = (float) (getWidth() / 3);
        float minCellHeight = (float) (getHeight() / 3);
        for (int i = 0; i < 9; i++) {
            int viewAtIndex = this.currentIndex + i - 4;
            if (viewAtIndex >= 0 && viewAtIndex <= this.flippableViews.size() - 1) {
                FlipCell view = this.flippableViews.get(viewAtIndex);
                if (viewAtIndex == this.currentIndex) {
                    // The current page's scale runs from 0.31666666 at zoomLevel 0 to 1 at
                    // zoomLevel 1; every other page stays at grid size.
                    view.setScaleX((this.zoomLevel * 0.68333334f) + 0.31666666f);
                    view.setScaleY((this.zoomLevel * 0.68333334f) + 0.31666666f);
                } else {
                    view.setScaleX(0.31666666f);
                    view.setScaleY(0.31666666f);
                }
                float fullSizeY = (float) (i < 4 ? -getHeight() : i != 4 ? getHeight() : 0);
                int row = i / 3;
                int column = i % 3;
                // Grid positions put column c at c*w/3 - w/2 + w/6. With width 900: -300, 0 and
                // 300, so the scaled pages' centres land at 150, 450 and 750.
                float cellX = ((float) column) * (((float) getWidth()) / 3.0f) - (float) (getWidth() / 2) + minCellWidth / 2.0f;
                float cellY = ((float) row) * (((float) getHeight()) / 3.0f) - (float) (getHeight() / 2) + minCellHeight / 2.0f;
                view.setX(cellX + (cellX - cellX) * this.zoomLevel);
                // zoomLevel 1 places pages 0 to 3 one screen above and 5 to 8 one screen below; 0
                // places them in their grid row.
                view.setY((fullSizeY - cellY) * this.zoomLevel + cellY);
            }
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // The first pinch enters zoomed-out mode.
        if (!this.zoomedOut) {
            enableZoomOut();
            // Sends ACTION_CANCEL to the children so a touch or flip already in
            // progress stops when the pinch begins.
            super.dispatchTouchEvent(MotionEvent.obtain(0, System.currentTimeMillis(), MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0));
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Zooms into the current page unless the last step shrank by at least 0.01. It does so if
        // the last step grew by at least 0.01, or if zoomLevel is 0.5 or more. Example: delta
        // 0.005 with zoomLevel 0.3 snaps to the grid; delta -0.02 zooms in.
        if (!(this.scaleDelta >= 0.01d) && (this.scaleDelta <= -0.01d || this.zoomLevel >= 0.5d)) {
            zoomToCell(0);
        } else {
            FlipboardManager.instance.trace("FlipTransitionViews:enabledZoomedOut");
            if (!this.zoomedOut) {
                enableZoomOut();
            }
            float minCellWidth = (float) (getWidth() / 3);
            float minCellHeight = (float) (getHeight() / 3);
            for (int i = 0; i < 9; i++) {
                int viewAtIndex = this.currentIndex + i - 4;
                if (viewAtIndex >= 0 && viewAtIndex <= this.flippableViews.size() - 1) {
                    final FlipCell view = this.flippableViews.get(viewAtIndex);
                    int row = i / 3;
                    // Every page in the window animates to its grid cell at 0.31666666 scale over
                    // 700 ms; all but the centre page get an end action.
                    ViewPropertyAnimator animation = view.animate().x((((((float) (i % 3)) * (((float) getWidth()) / 3.0f)) - ((float) (getWidth() / 2))) + (minCellWidth / 2.0f)) / 1.0f).y((((((float) row) * (((float) getHeight()) / 3.0f)) - ((float) (getHeight() / 2))) + (minCellHeight / 2.0f)) / 1.0f).scaleX(0.31666666f).scaleY(0.31666666f).setInterpolator(ZOOM_INTERPOLATOR).withLayer();
                    animation.setDuration(700);
                    if (i != 4) {
                        animation.withEndAction(new ZoomOutEndAction(this, view));
                    }
                }
            }
            ((FlipboardActivity) getContext()).setOnBackPressedListener(this);
        }
        // The zoomed-out tap branch in dispatchTouchEvent needs touchConsumed false, so setting it
        // here keeps the end of the pinch from counting as a tap.
        this.touchConsumed = true;
    }
}
