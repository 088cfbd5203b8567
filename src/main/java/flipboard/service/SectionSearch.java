/*
 * Fetches a section's items for a user through the sectionList call, in medium or full mode. The
 * work runs on a background thread. The parsed list or the error message goes to a SectionObserver
 * on that same thread. fetchMedium and fetchFull differ only in the mode string they pass to
 * fetch.
 */
package flipboard.service;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import flipboard.json.JsonMap;
import flipboard.model.FeedItem;
import flipboard.model.User;

/**
 * The section search service: fetches a section's items from the server, as a short medium view
 * or in full.
 */
public class SectionSearch {
    final FlipboardManager manager;

    SectionSearch(FlipboardManager manager) {
        this.manager = manager;
    }

    public void fetchMedium(User user, String sectionId, SectionObserver observer) {
        fetch(user, sectionId, "medium", observer);
    }

    public void fetchFull(User user, String sectionId, SectionObserver observer) {
        fetch(user, sectionId, "full", observer);
    }

    void fetch(User user, String sectionId, String mode, SectionObserver observer) {
        manager.postBackground(() -> {
            try {
                JsonMap answer = manager.request(FlipboardManager.url("/v1/social/sectionList", "userid", user.uid,
                        "sectionid", sectionId, "mode", mode), null);
                // A reply whose success is false carries its message in errormessage; the observer
                // gets that message and no items.
                if (!answer.getBoolean("success")) {
                    observer.onFailure(answer.getString("errormessage"));
                    return;
                }
                // The items part is written back to JSON text and parsed again with a TypeToken,
                // so Gson builds FeedItem objects rather than maps.
                List<FeedItem> items = FlipboardManager.gson.fromJson(FlipboardManager.gson.toJson(answer.get("items")),
                        new TypeToken<List<FeedItem>>() { }.getType());
                observer.onSuccess(items);
            } catch (IOException e) {
                // Only IOException is turned into onFailure here.
                observer.onFailure(e.getMessage());
            }
        });
    }
}
