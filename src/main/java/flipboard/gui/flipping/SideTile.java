/*
 * A FlipTile subtype that TileManager.getSideTile picks out of the non-page tiles by its type.
 */
package flipboard.gui.flipping;

/**
 * Stand-in for the GL renderer's tile for the pages' edge.
 */
public class SideTile extends FlipTile {
    public SideTile(FlipTransitionBase container, TileManager tileManager) {
        super(container, tileManager);
    }
}
