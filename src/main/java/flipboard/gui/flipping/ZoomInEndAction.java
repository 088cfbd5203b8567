/*
 * Ends the slide-away of one cell. zoomedOut is read when the action runs, not when it was made,
 * so a zoom out in between keeps the cell shown.
 */
package flipboard.gui.flipping;

/**
 * Run when a page other than the one zoomed to has slid away: it is hidden, unless the container
 * was zoomed out again meanwhile.
 */
class ZoomInEndAction implements Runnable {
    private final FlipViewContainer container;
    private final FlipCell cell;

    ZoomInEndAction(FlipViewContainer container, FlipCell cell) {
        this.container = container;
        this.cell = cell;
    }

    @Override
    public void run() {
        if (!container.zoomedOut) {
            cell.setActive(false);
        }
    }
}
