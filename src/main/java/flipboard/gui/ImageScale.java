/*
 * FLImageView.setScaling maps FIT to FIT_CENTER and every other value to CENTER_CROP.
 */
package flipboard.gui;

/**
 * How an FLImageView scales its image into its bounds: CROP fills them, FIT shows the whole image.
 */
public enum ImageScale {
    CROP, FIT
}
