/*
 * Keeps a page's render state: a unique id, the turn angle that flips and auto flips write, and
 * the texture with its empty and released flags, which setTexture keeps consistent.
 */
package flipboard.gui.flipping;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the GL renderer's page tile: it keeps the page's texture and its turn angle, in
 * radians: pages before the current one lie at 0, the current page and those after it at PI.
 * Geometry (bounds, distance) is the renderer's, so it is not kept.
 */
public class FlipTile {
    /**
     * Static, so ids are unique across all tiles; the first tile gets 1.
     */
    private static final AtomicInteger ids = new AtomicInteger();
    public final int id = ids.incrementAndGet();
    /**
     * volatile because AutoFlipTask writes it from a timer thread while the UI thread reads it.
     */
    public volatile float angle;
    public TileTexture texture;
    public boolean empty = true;
    /**
     * Set when the texture may be freed; the next frame frees it unless a check cleared the flag.
     */
    public boolean released;
    public boolean temporary;
    public boolean autoFlipping;

    public FlipTile(FlipTransitionBase container, TileManager tileManager) {
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setTexture(TileTexture texture) {
        this.texture = texture;
        // A null texture marks the tile empty, and every call clears released, so a tile just
        // given a texture is not freed by an earlier release.
        this.empty = texture == null;
        this.released = false;
    }

    public void setAutoFlipping(boolean autoFlipping) {
        this.autoFlipping = autoFlipping;
    }

    public void setDistance(float distance) {
    }

    public void setBounds(boolean overlay, int width, int height, int sourceWidth, int sourceHeight, float x, float y) {
    }
}
