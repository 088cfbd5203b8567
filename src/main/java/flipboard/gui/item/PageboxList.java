/*
 * Shows a pagebox's title and one inflated row per item, each tagged with its item. setPagebox
 * does not set the base class's item field.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.Pagebox;

/**
 * A pagebox on a section page: its title and its items, each opening its section.
 */
public class PageboxList extends BasicItemView {
    public PageboxList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagebox(Pagebox pagebox) {
        setText(R.id.title, pagebox.title);
        ViewGroup list = (ViewGroup) findViewById(R.id.list);
        // Cleared on each call so a reused view shows only the new pagebox's rows. A null item
        // list leaves it empty.
        list.removeAllViews();
        if (pagebox.items != null) {
            for (FeedItem boxItem : pagebox.items) {
                TextView row = (TextView) View.inflate(getContext(), R.layout.pagebox_row, null);
                row.setText(boxItem.getDisplayTitle());
                row.setTag(boxItem);
                list.addView(row);
            }
        }
    }
}
