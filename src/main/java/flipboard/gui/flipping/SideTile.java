package flipboard.gui.flipping;

/**
 * Stand-in for the GL renderer's tile for the pages' edge (the renderer is not rebuilt).
 */
public class SideTile extends FlipTile {
    public SideTile(FlipTransitionBase container, TileManager tileManager) {
        super(container, tileManager);
    }
}
