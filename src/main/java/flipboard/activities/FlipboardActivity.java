/*
 * Base activity holding what every screen shares: the app core, time-in-front bookkeeping,
 * orientation, back and home navigation, a toast banner and a back-press hook. onResume starts a
 * session and onPause adds its length to accumulatedTime, so sessionStart also serves as the
 * in-front flag that isRunning reads. onCreate records once whether the "sid" extra names one of
 * the user's magazines.
 */
package flipboard.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities.
 */
public class FlipboardActivity extends FragmentActivity {
    /**
     * Captured when the activity object is constructed; later changes to FlipboardManager.instance
     * are not seen by this screen.
     */
    public final flipboard.service.FlipboardManager core = flipboard.service.FlipboardManager.instance;
    /**
     * When the screen last came to the front, 0 while it is in the back; accumulatedTime holds the
     * time it was in front before that.
     */
    protected long sessionStart;
    protected long accumulatedTime;

    @Override
    protected void onResume() {
        super.onResume();
        sessionStart = System.currentTimeMillis();
        applyOrientation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The check means a second onPause without an onResume in between adds nothing. For
        // example, resumed at 1000 ms and paused at 4000 ms adds 3000 and resets the start to 0.
        if (sessionStart > 0) {
            accumulatedTime += System.currentTimeMillis() - sessionStart;
            sessionStart = 0;
        }
    }

    /**
     * Phones stay in portrait; tablets turn freely.
     */
    protected void applyOrientation() {
        // Called on every resume, so the choice follows isTablet each time the screen returns.
        setRequestedOrientation(flipboard.app.FlipboardApplication.instance.isTablet()
                ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * What the screen shows, for usage events.
     */
    String getUsageContentType() {
        return null;
    }

    /**
     * The action bar's back: the previous screen.
     */
    public void onNavigateBack() {
        finish();
    }

    /**
     * The action bar's home: the app's first screen, with the screens above it closed.
     */
    public void onNavigateHome() {
        // The launch intent can be null when the package has no launcher entry; the screen then
        // only finishes.
        android.content.Intent home = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (home != null) {
            home.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
        }
        finish();
    }

    /**
     * A short message over the screen, such as a failed refresh.
     */
    public class StatusBanner {
        /**
         * Shows message as a toast; icon (a drawable, 0 for none) is not shown by it.
         */
        public void showMessage(int icon, String message) {
            android.widget.Toast.makeText(FlipboardActivity.this, message, android.widget.Toast.LENGTH_LONG).show();
        }
    }

    public StatusBanner getStatusBanner() {
        return new StatusBanner();
    }

    private OnBackPressedListener onBackPressedListener;

    /**
     * listener gets each back press first; the press goes on when it did not use it.
     */
    public void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null && onBackPressedListener.exitZoomedOut()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Whether the screen is in front (resumed), where it may show dialogs.
     */
    public boolean isRunning() {
        return sessionStart > 0;
    }

    /**
     * Whether this screen shows one of the user's magazines (its "sid" extra names it), as it was
     * when the screen was made: deleting the magazine later doesn't change it.
     */
    private boolean magazineScreen;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sid = getIntent().getStringExtra("sid");
        // getUser is asked only when a sid is present, and the result is never recomputed.
        magazineScreen = sid != null && core.getUser().findMagazine(sid) != null;
    }

    public boolean isMagazineScreen() {
        return magazineScreen;
    }
}
