/*
 * Extends SearchItem with account fields and builds entries from a Section or a Magazine, setting
 * the matching sectionType.
 */
package flipboard.model;

import flipboard.service.Section;
import flipboard.service.SectionType;

/**
 * A search entry that stands for a section, a magazine or an account.
 */
public class SectionItem extends SearchItem {
    public String serviceUserId;
    public String displayName;
    public String profileUrl;

    public SectionItem() {
    }

    public SectionItem(Section section) {
        title = section.getTitle();
        sectionType = SectionType.GeneralSection;
    }

    public SectionItem(Magazine magazine) {
        title = magazine.title;
        sectionType = SectionType.Magazine;
    }

    /**
     * An account entry shows its display name and user id.
     */
    @Override
    public String getTitle() {
        // When title is null, the display name stands in. For example, title null and displayName
        // "Ann" gives "Ann".
        return title != null ? title : displayName;
    }

    @Override
    public String getSubtitle() {
        // When subtitle is null, the user id stands in. For example, subtitle null and
        // serviceUserId "42" gives "42".
        return subtitle != null ? subtitle : serviceUserId;
    }
}
