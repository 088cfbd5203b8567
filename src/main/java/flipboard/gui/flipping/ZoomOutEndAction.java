/*
 * Reads zoomedOut when the animation ends. If the container is still zoomed out, nothing changes;
 * otherwise a cell stays active only if it is the container's current flippable.
 */
package flipboard.gui.flipping;

/**
 * Run when a page has settled in the zoomed-out grid: if the container was zoomed back in
 * meanwhile, only the current page stays shown.
 */
class ZoomOutEndAction implements Runnable {
    private final FlipViewContainer container;
    private final FlipCell cell;

    ZoomOutEndAction(FlipViewContainer container, FlipCell cell) {
        this.container = container;
        this.cell = cell;
    }

    @Override
    public void run() {
        if (!container.zoomedOut) {
            cell.setActive(cell == container.getCurrentFlippable());
        }
    }
}
