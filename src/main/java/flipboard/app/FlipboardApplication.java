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

    public Franchise getFranchise(String name) {
        for (Franchise franchise : franchises) {
            if (franchise.name.equals(name)) {
                return franchise;
            }
        }
        return null;
    }

    /**
     * Whether a flip past a section's last page goes on while more items load. It does not: the
     * pager stays on the last page (another flip there would ask again at once), and the items come
     * in as new pages.
     */
    public boolean shouldLoadMore() {
        return false;
    }

    public boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Screens animate their changes, except on a low-memory device.
     */
    public boolean useActivityAnimations() {
        return !FlipboardManager.lowMemoryMode;
    }

    public long getTotalMemory() {
        return Runtime.getRuntime().maxMemory();
    }
}
