/*
 * Static helpers for views and images. They position flip pages and tell those pages' post items
 * how far they are from the current page. They also shrink an image file into a size-limited
 * base64 JPEG and do small conversions for screen size, dp, visibility and preferences. offsetPage
 * calls tellPageOffset after moving a page. isNearCurrentPage turns the same kind of offset into a
 * yes-or-no answer about keeping images.
 */
package flipboard.util;

/**
 * Small Android helpers the app shares.
 */
public final class AndroidUtil {
    /**
     * Whether flip pages move on hardware layers: when the view draws hardware accelerated.
     */
    public static boolean useHardwareLayers(android.view.View view) {
        return view.isHardwareAccelerated();
    }

    /**
     * Places a flip page pageOffset pages from the current one: the current page in place, earlier
     * pages one height above and later ones one height below. Off-screen pages keep a hardware
     * layer when hardwareLayers is set.
     */
    public static void offsetPage(android.view.View page, boolean hardwareLayers, int pageOffset) {
        // X is reset so a page moved sideways before lines up again; only Y carries the offset.
        page.setTranslationX(0);
        // Any distance gives one height: with height 800, offset -3 gives -800, offset 2 gives 800
        // and offset 0 gives 0.
        page.setTranslationY(Integer.signum(pageOffset) * page.getHeight());
        // The current page never keeps a hardware layer, even when hardwareLayers is set.
        page.setLayerType(hardwareLayers && pageOffset != 0 ? android.view.View.LAYER_TYPE_HARDWARE : android.view.View.LAYER_TYPE_NONE, null);
        tellPageOffset(page, hardwareLayers, pageOffset);
    }

    /**
     * Tells the post items on a page how far it is from the current page, so that they load or
     * drop their images.
     */
    static void tellPageOffset(android.view.View view, boolean flipping, int pageOffset) {
        // The walk stops at a PostItem, so views inside it are not visited; views that are neither
        // a PostItem nor a group are skipped.
        if (view instanceof flipboard.gui.section.item.PostItem) {
            ((flipboard.gui.section.item.PostItem) view).onPageOffsetChange(flipping, pageOffset);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tellPageOffset(group.getChildAt(i), flipping, pageOffset);
            }
        }
    }

    public static int[] getLocationOnScreen(android.view.View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * The image file at path as base64 JPEG of at most targetByteCount bytes, scaled down until it
     * fits. Running out of memory finishes finishOnOOM and gives null.
     */
    public static String encodeImage(android.app.Activity finishOnOOM, String path, int targetByteCount) throws java.io.IOException {
        try {
            byte[] data = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
            // decodeByteArray gives null for bytes it cannot decode, and that is reported as
            // IOException, the same as a read failure.
            if (bitmap == null) {
                throw new java.io.IOException("not an image: " + path);
            }
            while (true) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, out);
                // A side under 2 pixels ends the loop even when the JPEG is still over target, so
                // the result can exceed targetByteCount but the loop always stops.
                if (out.size() <= targetByteCount || bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
                    return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
                }
                // Each pass scales both sides to three quarters with integer division, so 1000x800
                // becomes 750x600, then 562x450; quality stays at 85 throughout.
                bitmap = android.graphics.Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 3 / 4, bitmap.getHeight() * 3 / 4, true);
            }
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught here; with a null finishOnOOM the method just
            // returns null.
            if (finishOnOOM != null) {
                finishOnOOM.finish();
            }
            return null;
        }
    }

    /**
     * Whether a page pageOffset pages from the current one should hold its images: the current
     * page and its neighbours, and one page further while the pages are being flipped.
     */
    public static boolean isNearCurrentPage(boolean flipping, int pageOffset) {
        // Offset 2 holds images while flipping but not at rest; offset -1 always holds them.
        return Math.abs(pageOffset) <= (flipping ? 2 : 1);
    }

    public static int getScreenWidth() {
        return flipboard.service.FlipboardManager.instance.getDisplaySize().x;
    }

    public static int getScreenHeight() {
        return flipboard.service.FlipboardManager.instance.getDisplaySize().y;
    }

    /**
     * Sets the visibility only when it changes.
     */
    public static void setVisibility(android.view.View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static int dpToPx(int dp, android.content.Context context) {
        // 16 dp at density 1.5 gives 24 px; Math.round rounds a half up.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The like icon, in its light form over photos.
     */
    public static int getLikeIcon(flipboard.model.ServiceInfo serviceInfo, boolean inverted) {
        return inverted ? flipboard.app.Drawable2.like_icon_inverted : flipboard.app.Drawable2.like_icon;
    }

    /**
     * Opens url in the app that shows it (the browser for a web address).
     */
    public static void openUrl(android.app.Activity activity, String url) {
        activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
    }

    /**
     * Saves the editor's changes in the background.
     */
    public static void apply(android.content.SharedPreferences.Editor editor) {
        // apply updates the in-memory preferences at once and writes to disk later, giving no
        // result.
        editor.apply();
    }
}
