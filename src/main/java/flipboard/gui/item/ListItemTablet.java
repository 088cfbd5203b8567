/*
 * Adds one inflated text row per subitem after the base binding, and tags each row with its
 * subitem.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A list item on a section page: its title and the titles of its subitems, each opening its item.
 */
public class ListItemTablet extends BasicItemView {
    public ListItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        super.setItem(section, item);
        // The layout must have a list child, since it is used without a null check.
        ViewGroup list = (ViewGroup) findViewById(R.id.list);
        // Rows from an earlier binding are removed first, so binding a reused view again does not
        // duplicate them.
        list.removeAllViews();
        // A null subitem list leaves the list empty.
        if (item.subitems != null) {
            for (FeedItem subitem : item.subitems) {
                TextView row = (TextView) View.inflate(getContext(), R.layout.list_item_row, null);
                row.setText(subitem.getDisplayTitle());
                row.setTag(subitem);
                list.addView(row);
            }
        }
    }
}
