/*
 * Selects which neighbour of the current page a flip moves toward.
 */
package flipboard.gui.flipping;

/**
 * The way a page turns: NEXT goes to the page after the current one, PREVIOUS to the one before.
 */
public enum FlipDirection {
    NEXT,
    PREVIOUS
}
