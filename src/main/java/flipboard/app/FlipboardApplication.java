/*
 * Sets up process-wide state when the app starts. It publishes itself and a new FlipboardManager
 * in static fields, then parses the franchise list that getFranchise searches. Its other methods
 * answer device questions for the rest of the app, such as screen class, memory and animations.
 */
package flipboard.app;

import android.app.Application;

import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import flipboard.model.Franchise;
import flipboard.service.FlipboardManager;

/**
 * The manifest's Application: creates FlipboardManager.instance.
 */
public class FlipboardApplication extends Application {
    /**
     * Set in onCreate, and null before the application object has been created.
     */
    public static FlipboardApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FlipboardManager.instance = new FlipboardManager(this);
        franchises = FlipboardManager.gson.fromJson(new InputStreamReader(getResources().openRawResource(R.raw.franchises), StandardCharsets.UTF_8),
                new TypeToken<List<Franchise>>() { }.getType());
    }

    /**
     * The page layouts of the section screen, from res/raw/franchises.json.
     */
    public List<Franchise> franchises;

    /**
     * Linear search that returns the first franchise whose name equals name, or null when none
     * matches. The franchises list is null before onCreate, so calls must come after it.
     */
    public Franchise getFranchise(String name) {
        for (Franchise franchise : franchises) {
            if (franchise.name.equals(name)) {
                return franchise;
            }
        }
        return null;
    }

    /**
     * Whether a flip past a section's last page goes on while more items load: onto the loading
     * page, which only a screen without the scrubber (a phone) has; a tablet's scrubber shows the
     * loading instead and the pager stays on the last page.
     */
    public boolean shouldLoadMore() {
        return !isTablet();
    }

    /**
     * Uses the smallest screen width, which stays the same when the device rotates.
     */
    public boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Screens animate their changes, except on a low-memory device.
     */
    public boolean useActivityAnimations() {
        return !FlipboardManager.lowMemoryMode;
    }

    /**
     * This is the heap limit the runtime will try to use, not the device's total RAM.
     */
    public long getTotalMemory() {
        return Runtime.getRuntime().maxMemory();
    }
}
