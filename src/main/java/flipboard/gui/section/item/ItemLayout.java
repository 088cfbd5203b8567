/*
 * ItemView.getLayoutType reports one of these five values.
 */
package flipboard.gui.section.item;

/**
 * How a post item places its image and texts.
 */
public enum ItemLayout {
    FULL_BLEED, NO_IMAGE, IMAGE_TOP, IMAGE_RIGHT, IMAGE_RIGHT_FULL_HEIGHT
}
