/*
 * Static helpers that route magazine actions through the shared manager: composing and uploading
 * posts, adding and removing items, deleting, renaming and sharing magazines, and handling share
 * targets. Deletion runs in steps: confirmDeleteMagazine shows a dialog, its listener calls
 * deleteMagazine, and MagazineDeleteCallback removes the magazine locally only after the server
 * reports success. Share targets are fetched per service and carried between activities as a flat
 * string list in an intent extra, which putSelectedShareTargets writes and getSelectedShareTargets
 * reads back.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ShareActivity;
import flipboard.app.Str;
import flipboard.data.StringMap;
import flipboard.gui.Toaster;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.model.ServiceInfo;
import flipboard.service.CancellableCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback;
import flipboard.service.Section;
import flipboard.service.ShareTargetsListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility class for magazine related operations.
 */
public class MagazineActions {
    /**
     * Logs under the share activity's logger, which ShareTargetsFetchCallback also uses through
     * this field.
     */
    public static final DisplayFormats log = ShareActivity.log;

    public static void addToMagazine(String nameOfSender, String nameOfPoster, String text, List<String> images,
        String urlToGo, Section fromSection, ResultCallback callback) {
        FlipboardManager.instance.compose(nameOfSender, nameOfPoster, text, images, urlToGo, fromSection,
                callback);
    }

    /**
     * Hands back a callback that saves the given selection on success and toasts on failure.
     */
    public static CancellableCallback shareTargetCallback(StringMap selectedShareTargets) {
        return new ShareTargetCallback(selectedShareTargets);
    }

    /**
     * Picks the byte budget from memory mode and connection speed: low memory with a slow link
     * gets 256 KiB (262,144 bytes), low memory with a fast link or normal memory with a slow link
     * gets 576 KiB (589,824 bytes), and normal memory with a fast link gets 2 MiB (2,097,152
     * bytes). Returns null if encoding throws IOException.
     */
    public static String encodeImageForShare(Activity finishOnOOM, String inputImageSpec) {
        int targetByteCount;

        if (FlipboardManager.lowMemoryMode) {
            if (!NetworkManager.instance.hasFastConnection()) {
                targetByteCount = 256 * 1024;
            } else {
                targetByteCount = 576 * 1024;
            }
        } else {
            if (!NetworkManager.instance.hasFastConnection()) {
                targetByteCount = 576 * 1024;
            } else {
                targetByteCount = 2 * 1024 * 1024;
            }
        }

        String result = null;
        try {
            result = AndroidUtil.encodeImage(finishOnOOM, inputImageSpec, targetByteCount);
        } catch (IOException ex) {
            DisplayFormats.main.error(ex);
        }
        return result;
    }

    public static void shareWithOptionalImage(ResultCallback shareCallback,
                                              ResultCallback composeMagazinePostCallback, Map<String, String> bitmapPaths,
                                              List<String> selectedShareTargets, String plugin, String message,
                                              String title, String url,
                                              Section fromSection, FlipboardActivity activity) {
        // Without an image, post through compose; with one, upload only the first entry.
        if (bitmapPaths == null || bitmapPaths.size() <= 0) {
            composeMagazinePost(composeMagazinePostCallback, selectedShareTargets, plugin, message, title, url,
                    fromSection);
        } else {
            String encodedImage = null;
            String inputImageSpec = null;
            // Only the first entry is used; its key is taken as the already encoded image and its
            // value as the file path.
            Iterator<Map.Entry<String, String>> iterator = bitmapPaths.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                encodedImage = entry.getKey();
                inputImageSpec = entry.getValue();
            }
            assert encodedImage != null && inputImageSpec != null;
            // Offline, the user sees a toast and neither callback is invoked.
            if (!(NetworkManager.instance.isConnected())) {
                Toaster.showMessage(activity, activity.getString(Str.no_network_message));
            } else {
                File exportFile = new File(inputImageSpec);
                if (exportFile.exists()) {
                    String path = exportFile.getAbsolutePath();

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Decodes only the bounds, filling outWidth and outHeight without allocating
                    // pixels, so the dimensions are known before upload.
                    opts.inJustDecodeBounds = true;
                    try {
                        BitmapFactory.decodeFile(path, opts);
                    } catch (java.lang.OutOfMemoryError e) {
                        DisplayFormats.main.error(e);
                        // On out-of-memory the share is abandoned after logging, and no callback
                        // is called.
                        return;
                    }

                    int width = opts.outWidth;
                    int height = opts.outHeight;
                    // The file's length on disk is sent as the byte count; an unknown MIME type
                    // falls back to JPEG.
                    long byteCount = exportFile.length();
                    String mimeType = MimeTypes.forFile(exportFile);
                    if (mimeType == null) {
                        mimeType = "image/jpeg";
                    }
                    FlipboardManager.instance.getUploadManager().uploadImage(FlipboardManager.instance.getUser(),
                            encodedImage, exportFile, mimeType, byteCount, width, height, shareCallback);
                } else {
                    // A missing file is only logged; the share callback is never reached.
                    log.warning("Could not get bitmap for path %s - image cancelled", exportFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Text-only post; passes message, plugin, title, targets, URL and section to the manager in
     * that order.
     */
    public static void composeMagazinePost(ResultCallback shareCallback, List<String> selectedShareTargets,
                                           String plugin, String message, String title, String url, Section fromSection) {
        FlipboardManager.instance.compose(message, plugin, title, selectedShareTargets,
                url, fromSection, shareCallback);
    }

    public static void removeFromMagazine(Section fromSection, FeedItem item, ResultCallback callback) {
        FlipboardManager manager = FlipboardManager.instance;
        String remoteMagazineId = fromSection.getMeta().remoteId;
        // Removal needs both a section the current user may edit and a remote id; otherwise it
        // logs an error and the callback is never called.
        if (fromSection.isEditableBy(manager.getUser()) && remoteMagazineId != null) {
            manager.removeItemFromMagazine(manager.getUser(), remoteMagazineId, item, callback);
        } else {
            DisplayFormats.main.error("can't remove item %s from magazine %s", item.getId(), remoteMagazineId);
        }
    }

    public static void addItemToMagazine(Section toSection, FeedItem fromItem, ResultCallback callback) {
        assert fromItem != null;
        FlipboardManager manager = FlipboardManager.instance;
        // The target magazine is identified by the section's remote id, and the current user is
        // the one adding.
        String remoteMagazineId = toSection.getMeta().remoteId;
        manager.addItemToMagazine(manager.getUser(), remoteMagazineId, fromItem, callback);
    }

    public static void confirmDeleteMagazine(FlipboardActivity activity, Section section) {
        String magazineRemoteId = section.getMeta().remoteId;
        // Sections without a remote id get no dialog.
        if (magazineRemoteId != null) {
            Magazine magazine = FlipboardManager.instance.getUser().findMagazine(magazineRemoteId);
            if (magazine != null) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(activity.getString(Str.delete_magazine_title));
                dialog.setMessage(StringFormat.format(activity.getString(Str.delete_magazine_message_format),
                        magazine.title));
                dialog.setNegativeButton(Str.cancel_button);
                dialog.setPositiveButton(Str.delete_button);
                // Confirming runs deleteMagazine with this id and may finish the activity.
                dialog.setListener(new DeleteMagazineDialogListener(activity, magazineRemoteId));
                dialog.show(activity.getSupportFragmentManager(), "delete_magzine_dialog");
            } else {
                // A remote id that is not in the user's magazine list triggers a magazine sync
                // instead of the dialog.
                FlipboardManager.instance.getUser().syncMagazines();
            }
        }
    }

    public static void deleteMagazine(String magazineRemoteId) {
        FlipboardManager manager = FlipboardManager.instance;
        // Starts the server delete; the local list changes only in the callback, on success.
        manager.deleteMagazine(manager.getUser(), magazineRemoteId,
                new MagazineDeleteCallback(manager, magazineRemoteId));
    }

    /**
     * Does nothing when the section has no remote id or the user has no matching magazine.
     */
    public static void shareMagazine(Section section, FlipboardActivity activity) {
        String magazineRemoteId = section.getMeta().remoteId;
        if (magazineRemoteId != null) {
            Magazine magazine = FlipboardManager.instance.getUser().findMagazine(magazineRemoteId);
            if (magazine != null) {
                ShareActivity.shareMagazine(activity, magazine, section);
            }
        }
    }

    public static void updateMagazine(String magazineRemoteId, String magazineRemoteName) {
        FlipboardManager manager = FlipboardManager.instance;
        // Renames on the server with a callback that ignores the outcome.
        manager.updateMagazine(manager.getUser(), magazineRemoteId, magazineRemoteName, new LoggingShareCallback());
    }

    public static void fetchShareTargets(ServiceInfo service, ShareTargetsListener callback) {
        // Services without share targets answer at once with one entry mapping the service id to
        // the listener's default target. Other services fetch asynchronously, and
        // ShareTargetsFetchCallback delivers the result.
        if (!service.hasShareTargets) {
            StringMap targets = new StringMap();
            targets.put(service.id, callback.getDefaultTarget());
            callback.onShareTargets(targets);
        } else {
            FlipboardManager manager = FlipboardManager.instance;
            manager.fetchShareTargets(manager.getUser(), service,
                    new ShareTargetsFetchCallback(service, callback));
        }
    }

    /*
     * Packs the share targets into the intent as a list of alternating keys and values.
     */
    public static void putSelectedShareTargets(Intent activityIntent, StringMap targets) {
        // Null or empty targets add no extra, so getSelectedShareTargets later returns null. Pairs
        // are flattened in map order, e.g. {a=1, b=2} becomes [a, 1, b, 2].
        if (targets != null && targets.size() > 0) {
            ArrayList<String> packedShareTargets = new ArrayList<String>(
                    targets.size() * 2);
            for (Map.Entry<String, String> e : targets.entrySet()) {
                packedShareTargets.add(e.getKey());
                packedShareTargets.add(e.getValue().toString());
            }

            activityIntent.putStringArrayListExtra("flipboard.extra.selectedShareTargets",
                    packedShareTargets);
        }
    }

    /*
     * Unpack a list of share targets from an intent (see also putSelectedShareTargets).
     */
    public static StringMap getSelectedShareTargets(Intent intentFromActivity) {
        List<String> packedTargets = intentFromActivity.getStringArrayListExtra("flipboard.extra.selectedShareTargets");
        StringMap targets;
        if (packedTargets != null && packedTargets.size() > 0) {
            targets = new StringMap();

            // Reads the list in pairs. The bound size - 1 drops an unpaired last element, e.g. [a,
            // 1, b] gives {a=1}. A missing or empty list yields null, not an empty map.
            for (int i = 0; i < packedTargets.size() - 1; i += 2) {
                targets.put(packedTargets.get(i), packedTargets.get(i + 1));
            }

        } else {
            targets = null;
        }
        return targets;
    }

}
