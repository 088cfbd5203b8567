/*
 * Reports the upload backlog as always zero, so callers that wait for pending textures never wait.
 */
package flipboard.gui.flipping;

/**
 * Stand-in for the GL renderer's texture upload queue. Textures are bitmaps that are ready when
 * made, so nothing ever waits for upload.
 */
public final class TextureQueue {
    private TextureQueue() {
    }

    public static int pendingCount() {
        return 0;
    }
}
