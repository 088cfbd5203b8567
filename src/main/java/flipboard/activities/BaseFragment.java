/*
 * Base fragment for the app's screens; subclasses that show an action bar override getActionBar.
 */
package flipboard.activities;

import android.support.v4.app.Fragment;

import flipboard.gui.actionbar.FLActionBar;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {
    /**
     * The action bar the fragment shows, or null.
     */
    public FLActionBar getActionBar() {
        return null;
    }
}
