/*
 * Binds a feed item and its section to whichever of the title, body and image children the layout
 * has, and skips the children it lacks. It also implements Selectable by storing a highlight flag
 * and returning the bound item.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * What the section page's item views share: the item they show in their "title", "body" and
 * "image" children, tagged on their "item" child for taps.
 */
public class BasicItemView extends LinearLayout implements Selectable {
    protected FeedItem item;
    protected Section section;
    /**
     * The flag is only stored; nothing here redraws when it changes.
     */
    boolean highlighted;

    public BasicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
        View tagged = findViewById(R.id.item);
        if (tagged != null) {
            tagged.setTag(item);
        }
        setText(R.id.title, item.getDisplayTitle());
        // The body is shown only when the item has a title; otherwise null is passed and the body
        // is hidden.
        setText(R.id.body, item.title != null ? item.getBody() : null);
        FLImageView image = (FLImageView) findViewById(R.id.image);
        // The image loads only when the child exists and the item has image info.
        if (image != null && item.getImageInfo() != null) {
            image.loadImage(item);
        }
    }

    protected void setText(int id, CharSequence text) {
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            view.setText(text);
            // Null text hides the view with GONE, so it takes no space. Any other text, even empty
            // text, shows the view.
            view.setVisibility(text == null ? GONE : VISIBLE);
        }
    }

    @Override
    public FeedItem getFeedItem() {
        return item;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }
}
