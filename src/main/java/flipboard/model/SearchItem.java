/*
 * Base search entry with display fields; SectionItem overrides both getters to supply fallbacks.
 */
package flipboard.model;

import flipboard.service.SectionType;

/**
 * An entry that search shows and opens: a section by its remote id.
 */
public class SearchItem {
    public String remoteId;
    public String title;
    public String subtitle;
    public String imageUrl;
    /**
     * Starts as Undefined rather than null until a subclass or caller sets a type.
     */
    public SectionType sectionType = SectionType.Undefined;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
