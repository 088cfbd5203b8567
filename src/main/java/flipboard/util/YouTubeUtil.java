/*
 * Checks whether the YouTube app is installed by asking the app context's package manager for its
 * package. getPackageInfo throws NameNotFoundException when the package is absent, and that is
 * read as false. VideoUtil.playVideo uses the answer to pick the player.
 */
package flipboard.util;

import android.content.pm.PackageManager;

import flipboard.service.FlipboardManager;

/**
 * YouTube videos: whether the device can play them in the YouTube player.
 */
public final class YouTubeUtil {
    public static final DisplayFormats log = DisplayFormats.forName("youtube");
    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeUtil() {
    }

    /**
     * The player needs the YouTube app on the device.
     */
    public static boolean isPlayerAvailable() {
        try {
            FlipboardManager.instance.getAppContext().getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
