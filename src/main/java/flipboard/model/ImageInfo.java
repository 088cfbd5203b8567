/*
 * Holds one image's address, pixel size and hint text; getBestVersion returns url unchanged.
 */
package flipboard.model;

/**
 * An image of an item: its URL, its size in pixels and layout hints (such as "nocrop"). Bound by
 * Gson.
 */
public class ImageInfo {
    public String url;
    public int width;
    public int height;
    public String hints;

    /**
     * The URL to load.
     */
    public String getBestVersion() {
        return url;
    }
}
