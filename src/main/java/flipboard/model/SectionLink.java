/*
 * Plain data pairing a section's title with its remoteid.
 */
package flipboard.model;

/**
 * A link from an item to a section, shown under its title. Bound by Gson.
 */
public class SectionLink {
    public String title;
    public String remoteid;
}
