/*
 * Keeps page tiles in one list indexed by page position and all other tiles in a second list, so
 * page indices stay aligned with pages. Events from any thread go into a guarded list.
 * requestRender posts at most one frame at a time, and that frame runs the events in order before
 * it frees the textures of released tiles.
 */
package flipboard.gui.flipping;

import android.content.Context;
import android.view.View;

import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the GL renderer's tile manager and surface. It holds one tile per page, in page
 * order, plus the side, reflection and overlay tiles. A frame, asked for with requestRender, runs
 * on the main thread: it runs the queued events and frees the textures of released tiles.
 */
public class TileManager {
    /**
     * Index i is page i. addTile(tile, position) and removeTile(int) shift the later pages.
     */
    private final List<FlipTile> pages = new ArrayList<>();
    private final List<FlipTile> others = new ArrayList<>();
    private final List<Runnable> events = new ArrayList<>();
    private final ReentrantLock lock = new ReentrantLock();
    private final RenderView renderView;
    /**
     * True from posting a frame until that frame starts, so repeated requests become one frame.
     */
    private boolean framePosted;

    public TileManager(Context context) {
        renderView = new RenderView(context);
    }

    public int getTileCount() {
        return pages.size() + others.size();
    }

    public void addTile(FlipTile tile) {
        others.add(tile);
    }

    public void addTile(FlipTile tile, int position) {
        pages.add(position, tile);
    }

    /**
     * A loose tile that nothing draws when no page has that index.
     */
    public FlipTile getTile(int position) {
        // Out-of-range indices, negative ones included, get a fresh tile that is in neither list,
        // so callers need no bounds check.
        return position >= 0 && position < pages.size() ? pages.get(position) : new FlipTile(null, this);
    }

    public void removeTile(int position) {
        pages.remove(position);
    }

    public void removeTile(FlipTile tile) {
        others.remove(tile);
    }

    public SideTile getSideTile() {
        for (FlipTile tile : others) {
            if (tile instanceof SideTile) {
                return (SideTile) tile;
            }
        }
        return null;
    }

    public ReflectionTile getReflectionTile() {
        for (FlipTile tile : others) {
            if (tile instanceof ReflectionTile) {
                return (ReflectionTile) tile;
            }
        }
        return null;
    }

    /**
     * The who label is not used. The lock is reentrant, so each lock or successful tryLock needs
     * its own unlock.
     */
    public void lock(String who) {
        lock.lock();
    }

    public boolean tryLock(String who) {
        return lock.tryLock();
    }

    public void unlock() {
        lock.unlock();
    }

    /**
     * Runs r at the next frame.
     */
    public void queueEvent(Runnable r) {
        synchronized (events) {
            events.add(r);
        }
        requestRender();
    }

    public RenderView getRenderView() {
        return renderView;
    }

    synchronized void requestRender() {
        if (!framePosted) {
            framePosted = true;
            FlipboardManager.instance.post(this::frame);
        }
    }

    private void frame() {
        synchronized (this) {
            // Cleared before the events run, so an event that asks for a render posts a new frame.
            framePosted = false;
        }
        List<Runnable> queued;
        synchronized (events) {
            // The events are copied and cleared under the lock, then run outside it. Events queued
            // while they run go to the next frame.
            queued = new ArrayList<>(events);
            events.clear();
        }
        for (Runnable r : queued) {
            r.run();
        }
        for (FlipTile tile : pages) {
            // Only released tiles that still hold a texture are cleared.
            if (tile.released && !tile.empty) {
                tile.setTexture(null);
            }
        }
    }

    /**
     * Stand-in for the GL surface the tiles are drawn on.
     */
    public class RenderView extends View {
        RenderView(Context context) {
            super(context);
        }

        public void requestRender() {
            TileManager.this.requestRender();
        }
    }
}
