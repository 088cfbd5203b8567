/*
 * Extends FlipTile with the cell it covers and two linked tiles, a source and an attached one,
 * each set by its own method; prepare only clears the released flag.
 */
package flipboard.gui.flipping;

/**
 * Stand-in for the GL renderer's overlay tile: a temporary tile over a page's cell, used to turn a
 * new version of the page over the old one.
 */
public class OverlayTile extends FlipTile {
    final FlipCell cell;
    FlipTile sourceTile;
    FlipTile attachedTile;

    public OverlayTile(FlipTransitionBase container, TileManager tileManager, FlipCell cell) {
        super(container, tileManager);
        this.cell = cell;
    }

    public void prepare() {
        released = false;
    }

    public void setSourceTile(FlipTile tile) {
        sourceTile = tile;
    }

    public void attachTile(FlipTile tile) {
        attachedTile = tile;
    }
}
