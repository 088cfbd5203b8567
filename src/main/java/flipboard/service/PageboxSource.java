/*
 * Gson-bound pair naming the section a pagebox's items are drawn from.
 */
package flipboard.service;

/**
 * The section a pagebox's items come from. Bound by Gson.
 */
public class PageboxSource {
    public String sectionId;
    public String title;
}
