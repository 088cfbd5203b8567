/*
 * Holds one pass's start time, deadline and whether it ran out of time, plus tallies of how each
 * page's texture was handled.
 */
package flipboard.gui.flipping;

/**
 * The counts and time budget of one texture check pass of a FlipViewContainer.
 */
class TextureCheckState {
    final FlipViewContainer container;
    long startTime;
    long deadline;
    boolean outOfTime;
    int pruned;
    int deferred;
    int skippedRedrawn;
    int skippedChanged;
    int staleRedraws;
    int updated;
    int created;

    TextureCheckState(FlipViewContainer container) {
        this.container = container;
    }
}
