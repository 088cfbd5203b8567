/*
 * Walks the container's flippable views and removes each one whose page view carries the "fake"
 * tag.
 */
package flipboard.gui.flipping;

/**
 * Run when a flip that needed a placeholder page ended: removes the placeholder pages.
 */
class FakeViewCleanupTask implements Runnable {
    private final FlipViewContainer container;

    FakeViewCleanupTask(FlipViewContainer container) {
        this.container = container;
    }

    @Override
    public void run() {
        // Going from the end means removing index i does not shift the pages still to be checked;
        // "fake".equals also handles a page with no tag.
        for (int i = container.flippableViews.size() - 1; i >= 0; i--) {
            if ("fake".equals(container.flippableViews.get(i).content.getTag())) {
                container.removeFlippableViewAt(i);
            }
        }
    }
}
