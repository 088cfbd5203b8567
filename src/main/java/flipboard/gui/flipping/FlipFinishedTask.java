/*
 * Moves each flippable view by its signed distance from the current index, then clears the pending
 * texture-check count so a new check can be scheduled.
 */
package flipboard.gui.flipping;

import flipboard.util.AndroidUtil;

/**
 * Run when the last running flip finished: moves the pages around the new current one, and starts
 * texture checks again (a check during a flip leaves its request count set).
 */
class FlipFinishedTask implements Runnable {
    private final FlipViewContainer container;
    private final boolean hardwareLayers;

    FlipFinishedTask(FlipViewContainer container, boolean hardwareLayers) {
        this.container = container;
        this.hardwareLayers = hardwareLayers;
    }

    @Override
    public void run() {
        for (int i = 0; i < container.flippableViews.size(); i++) {
            // With currentIndex 3, page 1 gets offset -2, page 3 offset 0 and page 5 offset 2.
            AndroidUtil.offsetPage(container.flippableViews.get(i), hardwareLayers, i - container.currentIndex);
        }
        container.pendingCheckCount.set(0);
        container.scheduleTextureCheck();
    }
}
