/*
 * Plain slot data, plus two getters that pick a text style by orientation.
 */
package flipboard.model;

import java.util.List;

/**
 * One place on a franchise's page: the item types it takes and how it shows them. Bound by Gson
 * from the app's franchise config.
 */
public class LayoutSlot {
    /**
     * The item types the slot takes.
     */
    public List<String> types;
    /**
     * True when the slot shows a picture: items with an image score higher there.
     */
    public boolean image;
    /**
     * The item may be shown highlighted here, in portrait (tablet) and in landscape (phone).
     */
    public boolean tablet;
    public boolean phone;
    public String titleStyle;
    public String bodyStyle;
    public String landscapeTitleStyle;
    public String landscapeBodyStyle;

    public String getTitleStyle(boolean portrait) {
        // Portrait always gets titleStyle. Landscape gets landscapeTitleStyle unless it is null,
        // so portrait=false with landscapeTitleStyle null still yields titleStyle.
        return portrait || landscapeTitleStyle == null ? titleStyle : landscapeTitleStyle;
    }

    public String getBodyStyle(boolean portrait) {
        // Same fallback as getTitleStyle, applied to the body styles.
        return portrait || landscapeBodyStyle == null ? bodyStyle : landscapeBodyStyle;
    }
}
