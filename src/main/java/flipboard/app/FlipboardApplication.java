package flipboard.app;

import android.app.Application;

import flipboard.service.FlipboardManager;

/**
 * The manifest's Application: creates FlipboardManager.instance.
 */
public class FlipboardApplication extends Application {
    public static FlipboardApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FlipboardManager.instance = new FlipboardManager(this);
    }

    public boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public long getTotalMemory() {
        return Runtime.getRuntime().maxMemory();
    }
}
