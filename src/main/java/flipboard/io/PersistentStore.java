/*
 * Stores one Gson JSON string per key; saving the same key again replaces the old value.
 */
package flipboard.io;

import android.content.Context;

import flipboard.service.FlipboardManager;

/**
 * Values kept across runs, each as JSON under its key in the app's "persistent_store" settings
 * file.
 */
public class PersistentStore {
    public static void save(String key, Object value) {
        // apply writes the file in the background, so save returns before the value reaches the
        // disk.
        FlipboardManager.instance.getAppContext().getSharedPreferences("persistent_store", Context.MODE_PRIVATE)
                .edit().putString(key, FlipboardManager.gson.toJson(value)).apply();
    }
}
