/*
 * Static entry points for the actions on a feed item: opening it, popups, liking, sharing, details
 * and author links. The menu built by showItemMenu hands off to like, shareItem and
 * showItemDetails by position, and setAuthorLinks attaches AuthorLink spans whose taps open an
 * author's section. Liking changes the item at once and confirms it with the server on a
 * background thread. Sharing and author taps record a UsageEvent alongside starting an activity.
 * Screens are started by class name or through the system chooser, and the section id travels as
 * the "sid" extra.
 */
package flipboard.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import flipboard.activities.FlipboardActivity;
import flipboard.io.UsageEvent;
import flipboard.model.Author;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * What the user can do with an item.
 */
public final class ItemActions {
    private ItemActions() {
    }

    /**
     * Opens the item in the detail screen.
     */
    public static void openItem(FeedItem item, Section section, FlipboardActivity activity) {
        // The detail screen is addressed by class name. It gets the section id under "sid" and the
        // first item's id under "extra_current_item".
        Intent intent = new Intent().setClassName(activity, "flipboard.activities.DetailActivity");
        intent.putExtra("sid", section.getSectionId());
        intent.putExtra("extra_current_item", item.id);
        activity.startActivity(intent);
    }

    /**
     * Shows the item (a status) in a popup over the section page: its author and its text.
     */
    public static void showItemPopup(View anchor, Section section, FeedItem item, FeedItem tapped) {
        // The title falls back to the section's title when the item has no author display name.
        new android.app.AlertDialog.Builder(anchor.getContext())
                .setTitle(item.getAuthorDisplayName() != null ? item.getAuthorDisplayName() : section.getTitle())
                .setMessage(item.getBody())
                .show();
    }

    /**
     * Shows label in view with each author's name in it as a link to the author's section; a tap
     * records a usage event with the given extras and opens that section.
     */
    public static void setAuthorLinks(TextView view, String label, List<Author> authors, Bundle extras) {
        SpannableString text = new SpannableString(label);
        for (Author author : authors) {
            // A null name, or a name that label doesn't contain, gets no link. indexOf finds only
            // the first occurrence, so a name repeated in label is linked once. Example: label "By
            // Ann and Bo" with author "Bo" gives start 11 and a span over 11 to 13.
            int start = author.displayName == null ? -1 : label.indexOf(author.displayName);
            if (start >= 0) {
                text.setSpan(new AuthorLink(author, extras), start, start + author.displayName.length(), 0);
            }
        }
        view.setText(text);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Likes the item, or takes the like back when it is liked, and tells the server in the
     * background; a failed call restores the old state.
     */
    public static void like(final FeedItem item, android.app.Activity activity, final Section section) {
        // The new state is set and announced before the server call, so the UI changes at once.
        // liked keeps the intended value for the check in the background task.
        final boolean liked = !item.liked;
        item.liked = liked;
        item.notifyChanged(null);
        final flipboard.json.JsonMap body = new flipboard.json.JsonMap();
        // With no section, sectionId goes into the body as null.
        body.put("sectionId", section != null ? section.getSectionId() : null);
        body.put("itemId", item.id);
        body.put("liked", liked);
        // The request runs off the main thread on FlipboardManager's background poster, so a
        // revert below changes the item from that thread.
        flipboard.service.FlipboardManager.instance.postBackground(new Runnable() {
            public void run() {
                try {
                    // A reply whose success is false, or an IOException, puts the item back to its
                    // state before the tap.
                    if (!flipboard.service.FlipboardManager.instance.request("/v1/social/like", body).getBoolean("success")) {
                        item.liked = !liked;
                    }
                } catch (java.io.IOException e) {
                    item.liked = !liked;
                    DisplayFormats.main.warning("like failed: %s", e);
                }
                // Listeners hear a second change only when the state was reverted; a confirmed
                // like needs no second notice.
                if (item.liked != liked) {
                    item.notifyChanged(null);
                }
            }
        });
    }

    /**
     * Offers the item's title and address to the apps that share text, under title; a section item
     * (its remoteId the section's id) offers that section as SectionShareDialog does.
     */
    public static void shareItem(FeedItem item, Section section, android.app.Activity activity, String title) {
        // For a section item, remoteId is looked up in the section store and passed to
        // SectionShareDialog. That dialog takes a FlipboardActivity, so activity must be one on
        // this path.
        if ("section".equals(item.type)) {
            Section shared = flipboard.service.FlipboardManager.instance.getSectionStore().getSection(item.remoteId);
            new flipboard.service.SectionShareDialog((FlipboardActivity) activity, java.util.Collections.singletonList(shared)).show();
        } else {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, item.title);
            // With no sourceURL, the title is sent as the text as well.
            send.putExtra(Intent.EXTRA_TEXT, item.sourceURL != null ? item.sourceURL : item.title);
            activity.startActivity(Intent.createChooser(send, title));
        }
        // The share event is sent in both branches right after the dialog or chooser is started,
        // not after the user picks a target.
        UsageEvent event = new UsageEvent("share");
        event.put("itemId", item.id);
        event.put("sectionIdentifier", section != null ? section.getSectionId() : null);
        event.send();
    }

    /**
     * Hands what a share produced (the link when there is one, else the result) on to the apps
     * that share text; only to the target app (a package) when one is given.
     */
    public static void showShareResult(FlipboardActivity activity, String target, String result, String permalink) {
        // With no activity the method returns and nothing is shared.
        if (activity == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // permalink wins over result when both are present.
        send.putExtra(Intent.EXTRA_TEXT, permalink != null ? permalink : result);
        if (target != null) {
            // setPackage sends the intent straight to that app, with no chooser.
            activity.startActivity(send.setPackage(target));
        } else {
            activity.startActivity(Intent.createChooser(send, activity.getString(flipboard.app.Str.share_section_title)));
        }
    }

    /**
     * Shows what the app holds for the item: its id, type, service and address.
     */
    public static void showItemDetails(FlipboardActivity activity, Section section, FeedItem item) {
        // Null fields, including a missing section, appear as the text "null".
        String details = "id: " + item.id + "\ntype: " + item.type + "\nservice: " + item.service
                + "\nsection: " + (section != null ? section.getSectionId() : null) + "\nurl: " + item.sourceURL;
        new android.app.AlertDialog.Builder(activity).setTitle(item.title).setMessage(details).show();
    }

    /**
     * The item's menu: like (or take the like back), share, and its details.
     */
    public static void showItemMenu(final FlipboardActivity activity, final Section section, final FeedItem item) {
        CharSequence[] entries = {activity.getString(flipboard.app.Str.like_button), activity.getString(flipboard.app.Str.share_button),
                activity.getString(flipboard.app.Str.item_details)};
        // Positions must match the order of entries: 0 likes, 1 shares, and any other position
        // shows the details.
        new android.app.AlertDialog.Builder(activity).setTitle(item.title).setItems(entries, new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                if (which == 0) {
                    like(item, activity, section);
                } else if (which == 1) {
                    shareItem(item, section, activity, activity.getString(flipboard.app.Str.share_item_title));
                } else {
                    showItemDetails(activity, section, item);
                }
            }
        }).show();
    }

    /**
     * A link span for one author. It keeps the author and the usage extras given to setAuthorLinks
     * until the tap.
     */
    static final class AuthorLink extends ClickableSpan {
        final Author author;
        final Bundle extras;

        AuthorLink(Author author, Bundle extras) {
            this.author = author;
            this.extras = extras;
        }

        @Override
        public void onClick(View widget) {
            // The viewSection event carries the extras from setAuthorLinks and is sent before the
            // author's section screen starts with the author's sectionId as "sid".
            UsageEvent event = new UsageEvent("viewSection");
            event.putAll(extras);
            event.send();
            Intent intent = new Intent().setClassName(widget.getContext(), "flipboard.activities.SectionTabletActivity");
            widget.getContext().startActivity(intent.putExtra("sid", author.sectionId));
        }
    }
}
