/*
 * The three presentations that DetailRouting.getDetailType chooses among.
 */
package flipboard.util;

/**
 * How an item's detail is shown: as a flipping magazine page, as a web page, or not at all.
 */
public enum DetailType {
    NONE, FLIPMAG, WEB
}
