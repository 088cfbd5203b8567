/*
 * Timer task that runs its owner's action only if it is still the owner's pending task, clearing
 * that slot atomically so a replaced task does nothing.
 */
package flipboard.util;

import java.util.TimerTask;

final class DelayedActionTask extends TimerTask {
    final DelayedAction owner;

    DelayedActionTask(DelayedAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.pendingTask.compareAndSet(this, null)) {
            owner.execute();
        }
    }
}
