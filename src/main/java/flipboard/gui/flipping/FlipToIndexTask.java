/*
 * Either queues the number of animated flips needed, or sets the index directly and then refreshes
 * page positions and textures.
 */
package flipboard.gui.flipping;

/**
 * Goes to a page: animated, by as many flips as it takes from where the pending flips lead;
 * otherwise at once.
 */
class FlipToIndexTask implements Runnable {
    private final FlipViewContainer container;
    private final int position;
    private final boolean animated;

    FlipToIndexTask(FlipViewContainer container, int position, boolean animated) {
        this.container = container;
        this.position = position;
        this.animated = animated;
    }

    @Override
    public void run() {
        if (animated) {
            // With current index 2, one flip pending and position 5, this queues 2 more, 3 pending
            // in all, which ends at 5; a negative count asks for PREVIOUS flips.
            container.queueFlips(position - container.getCurrentIndex() - container.getPendingFlips());
        } else {
            // pendingFlips is left as it is on this path.
            container.setCurrentIndex(position);
            container.refreshViewPositions();
            container.scheduleTextureCheck();
        }
    }
}
