/*
 * setItem ties the like and share buttons to an item through view tags. setOrigin reveals the
 * origin button and wires its click. Neither method sets click handling on the like or share
 * buttons.
 */
package flipboard.gui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import flipboard.app.Id;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The tablet detail pages' bar (layout social_bar_tablet): like and share buttons tagged with the
 * item, whose clicks reach the activity's onLikeClicked and onShareClicked, and, when the page was
 * opened from another app, a button back to the section it came from.
 */
public class SocialBarTablet extends LinearLayout {
    FeedItem item;
    Section section;
    Section originSection;
    Bundle originExtras;

    public SocialBarTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(FeedItem item, Section section) {
        this.item = item;
        this.section = section;
        findViewById(Id.like_button).setTag(item);
        findViewById(Id.share_button).setTag(item);
        // The selected state is copied from isLiked only here, so a later change to the like needs
        // another setItem.
        findViewById(Id.like_button).setSelected(item.isLiked());
    }


    public void setOrigin(Section section, Bundle extras, String title) {
        originSection = section;
        originExtras = extras;
        Button origin = (Button) findViewById(Id.social_bar_origin);
        // With a null title, the section supplies the text, so section must be non-null; the click
        // handler also uses it.
        origin.setText(title != null ? title : section.getTitle());
        origin.setVisibility(VISIBLE);
        origin.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Reads the fields when clicked, so a later setOrigin changes where the button
                // goes.
                getContext().startActivity(originSection.getIntent(getContext(), originExtras));
            }
        });
    }
}
