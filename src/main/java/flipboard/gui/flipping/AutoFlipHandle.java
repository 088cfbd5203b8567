package flipboard.gui.flipping;

/**
 * Returned by FlipViewContainer.startAutoFlip: stops the automatic flip.
 */
public interface AutoFlipHandle {
    /**
     * Stops the flip where it is: it completes when more than half turned, else turns back.
     */
    void stop();
}
