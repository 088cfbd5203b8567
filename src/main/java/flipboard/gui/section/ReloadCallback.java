/*
 * On any result, posts an ActivityRunnable through the fragment's manager, so the reload runs from
 * that post instead of inside the callback.
 */
package flipboard.gui.section;

import flipboard.util.Callback;

/**
 * Callback that posts an {@link ActivityRunnable} when invoked.
 */
final class ReloadCallback implements Callback<Object> {
    final SectionFragment fragment;

    ReloadCallback(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Object callbackArgument) {
        fragment.manager.post(new ActivityRunnable(this));
    }
}
