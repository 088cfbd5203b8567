/*
 * Plain data: a layout type name and a page count.
 */
package flipboard.model;

/**
 * How a pagebox is shown ("pageboxList" or "pageboxGrid") and after how many pages it may appear.
 */
public class PageboxLayout {
    public String type;
    public int count;
}
