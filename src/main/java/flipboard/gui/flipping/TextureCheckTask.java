/*
 * Wraps a texture check of the container in a Runnable, so the pass can be posted and run later.
 */
package flipboard.gui.flipping;

/**
 * Posted by postTextureCheck: runs a texture check pass.
 */
class TextureCheckTask implements Runnable {
    private final FlipViewContainer container;

    TextureCheckTask(FlipViewContainer container) {
        this.container = container;
    }

    @Override
    public void run() {
        container.checkVisibleTextures();
    }
}
