/*
 * Answers connectivity questions from the system's active network, asking ConnectivityManager
 * again on every call.
 */
package flipboard.io;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import flipboard.service.FlipboardManager;

/**
 * The device's network state.
 */
public class NetworkManager {
    public static final NetworkManager instance = new NetworkManager();

    @SuppressWarnings("deprecation")
    NetworkInfo activeNetwork() {
        Context context = FlipboardManager.instance.getAppContext();
        // getActiveNetworkInfo gives null when no network is active, which both callers treat as
        // not connected.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public boolean isConnected() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected();
    }

    /**
     * Connected other than through the mobile network (Wi-Fi, Ethernet).
     */
    @SuppressWarnings("deprecation")
    public boolean hasFastConnection() {
        NetworkInfo network = activeNetwork();
        // Any connected type other than TYPE_MOBILE counts as fast.
        return network != null && network.isConnected() && network.getType() != ConnectivityManager.TYPE_MOBILE;
    }
}
