/*
 * Abstract base for attribution rows. Subclasses bind an item, clear it and track highlighting.
 * The base reads padding and spacing once from resources, recolours its direct TextView children
 * for inversion and lays views out in a row. flipTarget and authorTarget are the buttons that
 * subclasses restyle through Target.update.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import flipboard.app.Color;
import flipboard.app.Dimen;
import flipboard.model.FeedItem;
import flipboard.model.ServiceInfo;
import flipboard.service.Section;

/**
 * Base of the rows that say who an item is from: binds an item, can be highlighted, and can be
 * inverted (light text) when it is drawn over an image.
 */
public abstract class Attribution extends ViewGroup {

    /**
     * A service's button in the row, restyled when the row's state changes.
     */
    public interface Target {
        /**
         * Called with the row's current inverted and highlighted state, so a button can match it.
         */
        void update(ServiceInfo service, ButtonType type, boolean inverted, boolean highlighted);
    }

    protected final int padding;
    protected final int spacing;
    protected Target flipTarget;
    protected Target authorTarget;
    /**
     * isOverlaid reports this same flag.
     */
    private boolean inverted;

    public Attribution(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = getResources().getDimensionPixelSize(Dimen.attribution_padding);
        spacing = getResources().getDimensionPixelSize(Dimen.attribution_spacing);
    }

    public abstract void bindItem(Section section, FeedItem item);

    public abstract void clear();

    public abstract void setHighlighted(boolean highlighted);

    public abstract boolean isHighlighted();

    /**
     * Recolours the row's texts for a dark background (true) or the normal one.
     */
    @SuppressWarnings("deprecation")
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        int color = getResources().getColor(inverted ? Color.text_inverted : Color.text_normal);
        // Only direct TextView children are recoloured; text inside nested groups keeps its
        // colour.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setTextColor(color);
            }
        }
    }

    /**
     * Whether the row is drawn over the item's image.
     */
    public boolean isOverlaid() {
        return inverted;
    }

    /**
     * Lays the views out left to right from (left, top), one spacing apart; returns the row's
     * height.
     */
    protected int layoutInRow(int left, int top, List<View> views) {
        int height = 0;
        for (View view : views) {
            // The views must already be measured, since their measured sizes place them.
            view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
            // Each view starts one spacing after the one before. For example, widths 40 and 60
            // with spacing 8, starting at 0, are placed at 0 and 48.
            left += view.getMeasuredWidth() + spacing;
            // The row is as tall as its tallest view; an empty list gives 0.
            height = Math.max(height, view.getMeasuredHeight());
        }
        return height;
    }

    /**
     * Called when the item becomes the one the user looks at.
     */
    public void onActive() {
    }
}
