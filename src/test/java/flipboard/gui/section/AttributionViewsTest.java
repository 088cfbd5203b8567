/*
 * Checks how the small and tablet attribution views bind a FeedItem and lay out their parts. It
 * covers captions and labels picked from the item or its original, service icons, highlight
 * colour, and a clickable author span. An attached tablet attribution follows a like sent through
 * ItemActions to a StubServer, and both views place their children at the padding and spacing
 * offsets the assertions spell out. The helpers build bare items, measure and place a view at the
 * origin, and read a TextView's text by id.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.Author;
import flipboard.model.FeedItem;
import flipboard.model.SectionLink;
import flipboard.model.ServiceInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.stub.StubServer;
import flipboard.util.ItemActions;

@RunWith(RobolectricTestRunner.class)
public class AttributionViewsTest {
    /**
     * JUnit makes a new instance for each test, so each test inflates its views against a fresh,
     * fully set-up activity.
     */
    final FlipboardActivity activity = Robolectric.buildActivity(FlipboardActivity.class).setup().get();

    static FeedItem item(String service, String title) {
        // Only service, title and type "post" are set. Tests change the type or add authors,
        // originals and labels as each case needs.
        FeedItem item = new FeedItem();
        item.service = service;
        item.title = title;
        item.type = "post";
        return item;
    }

    static void measureAndLayout(View view, int widthSpec, int heightSpec) {
        // Places the view at the origin at its measured size, so child left and top values are
        // offsets inside it.
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    static String text(View parent, int id) {
        // Assumes the view with that id is a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void smallAttributionShowsCaptionServiceIconAndHighlight() {
        ServiceInfo twitter = new ServiceInfo();
        twitter.id = "twitter";
        twitter.icon = "/images/missing.png";
        // Registering the info under "twitter" gives a twitter item a service icon to show.
        FlipboardManager.instance.getServiceInfos().put("twitter", twitter);
        FeedItem status = item("twitter", "Hello there");
        status.type = "status";
        // Inflated without a parent, so the layout's own root is the view that gets bound.
        AttributionSmall small = (AttributionSmall) View.inflate(activity, R.layout.attribution_small, null);
        small.bindItem(new Section(), status);
        assertEquals("Hello there", text(small, R.id.attribution_title));
        assertEquals(View.GONE, small.findViewById(R.id.avatar_view).getVisibility());
        View icon = small.findViewById(R.id.attribution_service_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // AT_MOST lets the view wrap its content, so its width is built from the caption, the icon
        // and the padding.
        measureAndLayout(small, View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        TextView caption = small.findViewById(R.id.attribution_title);
        // padding 8 + width of caption + spacing 4 + icon 16 + padding 8; caption at padding + spacing
        assertEquals(8 + caption.getMeasuredWidth() + 4 + 16 + 8, small.getMeasuredWidth());
        // The caption starts at 12, which is the padding of 8 plus the spacing of 4.
        assertEquals(12, caption.getLeft());
        assertEquals(caption.getRight() + 4, icon.getLeft());
        small.setHighlighted(true);
        assertEquals(activity.getResources().getColor(R.color.text_highlighted), caption.getCurrentTextColor());

        // A flipboard post shows no service icon and takes its caption from its first section link.
        FeedItem post = item("flipboard", "Post");
        SectionLink link = new SectionLink();
        link.title = "Technology";
        post.sectionLinks = Collections.singletonList(link);
        AttributionSmall other = (AttributionSmall) View.inflate(activity, R.layout.attribution_small, null);
        other.bindItem(new Section(), post);
        assertEquals("Technology", text(other, R.id.attribution_title));
        assertEquals(View.GONE, other.findViewById(R.id.attribution_service_icon).getVisibility());
    }

    @Test
    public void tabletAttributionLabelsAdditionsAndFollowsItsItem() throws Exception {
        Author ann = new Author();
        ann.displayName = "Ann";
        ann.sectionId = "user/ann";
        FeedItem article = item("nytimes", "Big news");
        // The timestamp is in seconds and sits ten minutes in the past.
        article.timestamp = System.currentTimeMillis() / 1000 - 600;
        // With showLabel set, the label text is added to the end of the date line after " · ".
        article.showLabel = true;
        article.labelText = "12 likes";
        FeedItem added = item("flipboard", "My Magazine");
        added.author = ann;
        // The added item wraps article. The label names its magazine title and author, while the
        // title and date come from the original.
        added.originalItem = article;
        AttributionTablet tablet = (AttributionTablet) View.inflate(activity, R.layout.attribution, null);
        tablet.bindItem(new Section(), added);
        assertSame(added, tablet.getFeedItem());
        assertEquals("Added to My Magazine by Ann", text(tablet, R.id.attribution_label));
        Spanned label = (Spanned) ((TextView) tablet.findViewById(R.id.attribution_label)).getText();
        // The first clickable span starts where "Ann" starts in the label, so a tap on the author
        // name opens the author.
        ClickableSpan authorLink = label.getSpans(0, label.length(), ClickableSpan.class)[0];
        assertEquals(label.toString().indexOf("Ann"), label.getSpanStart(authorLink));
        assertEquals("Big news", text(tablet, R.id.attribution_title));
        assertEquals(View.GONE, tablet.findViewById(R.id.attribution_service_icon).getVisibility());
        assertTrue(text(tablet, R.id.attribution_date).endsWith(" · 12 likes"));
        // An item with a null service still binds and shows its title.
        AttributionTablet noService = (AttributionTablet) View.inflate(activity, R.layout.attribution, null);
        noService.bindItem(new Section(), item(null, "No service"));
        assertEquals("No service", text(noService, R.id.attribution_title));

        // Attached, it follows changes of its item, such as a like.
        activity.setContentView(tablet);
        // The like is made on the added item, yet the date line must show the original's new label
        // text.
        article.labelText = "13 likes";
        StubServer server = new StubServer(new File("stubs/data/server.json"), 0).start();
        // The base URL of the fresh server is written to the preference, so the like request goes
        // to it.
        FlipboardManager.instance.prefs.edit().putString(FlipboardManager.SERVER_URL_KEY, server.getBaseUrl()).commit();
        ItemActions.like(added, activity, null);
        // Runs the update posted back to the main thread after the like.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(tablet, R.id.attribution_date).endsWith(" · 13 likes"));
        server.stop();

        // Measured at exactly 600 wide so the offsets below are fixed.
        measureAndLayout(tablet, View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        View labelView = tablet.findViewById(R.id.attribution_label);
        View title = tablet.findViewById(R.id.attribution_title);
        View date = tablet.findViewById(R.id.attribution_date);
        // The label sits 4 below the top and the title 4 below the label. The date follows the
        // title directly. The title starts at 44, which is 40 plus spacing 4.
        assertEquals(4, labelView.getTop());
        assertEquals(labelView.getBottom() + 4, title.getTop());
        assertEquals(title.getBottom(), date.getTop());
        assertEquals(40 + 4, title.getLeft());
        tablet.setHighlighted(true);
        assertEquals(activity.getResources().getColor(R.color.text_highlighted), ((TextView) title).getCurrentTextColor());

        // A share from another service shows the arrow and tag row, and the date goes below it.
        FeedItem share = item("twitter", "Look at this");
        share.type = "status";
        share.originalItem = article;
        AttributionTablet shared = (AttributionTablet) View.inflate(activity, R.layout.attribution, null);
        shared.bindItem(new Section(), share);
        // For a share the item's own title goes into the tag row, beside the arrow.
        assertEquals("Look at this", text(shared, R.id.attribution_tag));
        measureAndLayout(shared, View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        View tag = shared.findViewById(R.id.attribution_tag);
        View arrow = shared.findViewById(R.id.attribution_arrow);
        // The tag starts 4 pixels right of the arrow.
        assertEquals(arrow.getRight() + 4, tag.getLeft());
        // The date starts right under the taller of the tag and arrow, measured from the tag's
        // top.
        assertEquals(Math.max(tag.getHeight(), arrow.getHeight()) + tag.getTop(), shared.findViewById(R.id.attribution_date).getTop());
    }
}
