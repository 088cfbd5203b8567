/*
 * Every timer run recomputes the tile's angle from elapsed time, so a late or skipped run simply
 * jumps ahead. The end of the turn and stop() both go through release, which cancels the timer
 * task and then hands the tile back to the container's releaseFlip on the UI thread.
 */
package flipboard.gui.flipping;

import android.os.SystemClock;

import flipboard.service.FlipboardManager;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Turns one page to the next over the given seconds, counted from the container's lastFrameTime,
 * on the shared timer; at the end, or when stopped, it lets go of the flip on the main thread.
 */
class AutoFlipTask extends TimerTask implements AutoFlipHandle {
    private final FlipViewContainer container;
    private final float seconds;
    private final FlipTile tile;
    private final AtomicBoolean released = new AtomicBoolean();

    AutoFlipTask(FlipViewContainer container, float seconds, int minPageTime, FlipTile tile) {
        this.container = container;
        this.seconds = seconds;
        this.tile = tile;
    }

    @Override
    public void run() {
        // With seconds 2 and 500 ms since lastFrameTime, progress is 0.25 and the angle becomes
        // 0.75·PI; with seconds 0 the division gives infinity or NaN, neither below 1, so the
        // first run releases.
        float progress = (SystemClock.elapsedRealtime() - container.lastFrameTime) / (seconds * 1000.0f);
        if (progress < 1.0f) {
            tile.setAngle((float) Math.PI * (1.0f - progress));
            container.glView.requestRender();
        } else {
            release(true);
        }
    }

    @Override
    public void stop() {
        // The tile turns from PI toward 0, so an angle below PI/2 means it is more than half
        // turned and the flip completes.
        release(tile.angle < Math.PI / 2);
    }

    private void release(final boolean complete) {
        // cancel stops further timer runs; compareAndSet makes the UI-thread release happen once
        // even if run and stop race on different threads.
        cancel();
        if (released.compareAndSet(false, true)) {
            FlipboardManager.instance.runOnUiThread(() -> {
                tile.setAutoFlipping(false);
                container.releaseFlip(tile, FlipDirection.NEXT, complete);
            });
        }
    }
}
