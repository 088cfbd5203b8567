/*
 * A FlipTile subtype that TileManager.getReflectionTile finds among the non-page tiles by its
 * class.
 */
package flipboard.gui.flipping;

/**
 * Stand-in for the GL renderer's tile for the pages' reflection.
 */
public class ReflectionTile extends FlipTile {
    public ReflectionTile(FlipTransitionBase container, TileManager tileManager) {
        super(container, tileManager);
    }
}
