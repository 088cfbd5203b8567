/*
 * One size of an ad picture; Ad.getAsset chooses among them by width and height.
 */
package flipboard.model;

/**
 * One picture of an ad, at one size. Bound by Gson.
 */
public class AdAsset {
    public String url;
    public int width;
    public int height;
}
