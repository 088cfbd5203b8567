/*
 * Uploads one image file for a user on a background thread. The whole file is read and
 * base64-encoded without line breaks. It is then sent with its name, MIME type, size and
 * dimensions through manager.send, which reports to the given callback.
 */
package flipboard.service;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import flipboard.model.User;

/**
 * Uploads the user's images to the server.
 */
public class UploadManager {
    final FlipboardManager manager;

    UploadManager(FlipboardManager manager) {
        this.manager = manager;
    }

    /**
     * In the background: sends the file's bytes with its name, type, size and dimensions.
     */
    public void uploadImage(User user, String image, File file, String mimeType, long byteCount, int width, int height,
                            ResultCallback callback) {
        manager.postBackground(() -> {
            String data;
            try {
                // The whole file is read into memory at once; NO_WRAP keeps the base64 text on one
                // line.
                data = Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
            } catch (IOException e) {
                // A read failure is reported to the callback and nothing is sent.
                callback.onFailure(e.getMessage());
                return;
            }
            manager.send("/v1/social/uploadImage", FlipboardManager.fields("userid", user.uid, "image", image,
                    "mimeType", mimeType, "size", byteCount, "width", width, "height", height, "data", data), callback);
        });
    }
}
