/*
 * Base for image watchers, adding a priority that stays 0 until setPriority changes it.
 */
package flipboard.io;

import flipboard.util.ChangeObserver;

/**
 * Watches ImageRequests: onChanged receives the request and its new LoadState.
 */
public abstract class ImageLoadObserver implements ChangeObserver<Object, Object, Object> {
    /**
     * How urgently this observer wants its images; higher is more urgent.
     */
    protected int priority;

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
