package flipboard.util;

import flipboard.service.FlipboardManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Allows you to have an action occur delayed by a second. Scheduling the same
 * action multiple times before it executes means that it will only run once.
 */
public abstract class DelayedAction {
    /**
     * All delayed actions share one timer thread, so a slow execute delays the others.
     */
    private static Timer timer = FlipboardManager.instance.timer;

    final AtomicReference<TimerTask> pendingTask = new AtomicReference<TimerTask>();

    /**
     * Each call replaces the pending task with a new one due in 1000 ms. Repeated calls keep
     * pushing execution back, and it runs once, 1 s after the last call.
     */
    public synchronized final void scheduleAction() {
        TimerTask newTask = new DelayedActionTask(this);
        TimerTask currentTask = pendingTask.getAndSet(newTask);
        // cancel returns false when the old task has already run or is running.
        if (currentTask != null && !currentTask.cancel()) {
            DisplayFormats.main.warning("Timer task ran even though we canceled...argh");
        }
        timer.schedule(newTask, 1000);
    }

    /**
     * Called on the timer thread.
     */
    public abstract void execute();
}
