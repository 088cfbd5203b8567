/*
 * Lays out one feed item as a tablet card: setItem binds text and image data, onMeasure picks one
 * of five ItemLayout values and sizes each child, and onLayout places the children using those
 * measured sizes. Calls need the order initViews, setItem, onMeasure, then onLayout, because
 * onLayout reads layoutType, wideTablet and curatorButtonView, which onMeasure sets. onMeasure
 * keeps a running height budget, cyAvailable, and takes each measured child's height off it so
 * later children get only what is left. onPageOffsetChange loads the image when the page comes
 * near and swaps in a fresh image view when it moves away. showCuratorButtonDelayed schedules
 * CuratorButtonTask, which reads showCurator and curatorButtonView straight from this object.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.Color;
import flipboard.app.Dimen;
import flipboard.app.Id;
import flipboard.app.Layout;
import flipboard.model.FeedItem;
import flipboard.model.ImageInfo;
import flipboard.gui.AttachPosition;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.ImageScale;
import flipboard.gui.section.Attribution;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;

/**
 * Tablet item view that picks an ItemLayout in onMeasure and positions the title, source,
 * attribution, kicker, label and image for that layout in onLayout.
 */
public final class PostItemTablet2 implements ItemView {

    private final Context context;
    /**
     * Container that holds every child view; onMeasure and onLayout read its padding, and onLayout
     * positions are relative to it.
     */
    private final ViewGroup parent;
    /**
     * Chosen in onMeasure and null until the first measure; onLayout and getLayoutType read it.
     */
    ItemLayout layoutType;

    FLStaticTextView titleView;
    FLStaticTextView sourceView;
    Attribution attributionView;
    FLLabelTextView kickerView;
    FLImageView imageView;

    /**
     * Set in onMeasure to either the inline or the overlay curator button, depending on layout; it
     * is assigned only while showCurator is true.
     */
    View curatorButtonView;
    View dividerView;
    View imageOverlayView;
    FLLabelTextView labelView;

    FeedItem item;
    Section section;

    // Settings for the current item
    private boolean hasImage;
    private boolean hasKicker;
    private boolean fitImage;
    /**
     * True while no image load is outstanding. onPageOffsetChange sets it false when it starts a
     * load and back to true when it swaps in a fresh view, so each transition runs once per
     * approach or departure.
     */
    private boolean imageAttached = true;
    /**
     * Set in onMeasure when a full-bleed item is at least screen-sized; it halves the title width
     * and shifts the source, curator and title positions.
     */
    private boolean wideTablet = false;
    /**
     * Saved in initViews so that a replacement image view in onPageOffsetChange gets the same
     * layout params and background as the inflated one.
     */
    private ViewGroup.LayoutParams imageLayoutParams;
    private Drawable imageBackground;
    /**
     * Set by setShown; while true, onMeasure picks FULL_BLEED ahead of every other layout.
     */
    private boolean fullBleed;

    /**
     * Computed in setItem; package-visible because CuratorButtonTask reads it.
     */
    boolean showCurator;

    public PostItemTablet2(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
    }

    @Override
    public final void initViews() {
        this.titleView = (FLStaticTextView) parent.findViewById(Id.title);
        this.sourceView = (FLStaticTextView) parent.findViewById(Id.source);
        this.imageView = (FLImageView) parent.findViewById(Id.image);
        imageLayoutParams = imageView.getLayoutParams();
        imageBackground = imageView.getBackground();
        this.dividerView = parent.findViewById(Id.divider);
        this.imageOverlayView = parent.findViewById(Id.image_overlay);
        this.labelView = (FLLabelTextView) parent.findViewById(Id.label);
        this.kickerView = (FLLabelTextView) parent.findViewById(Id.kicker);
        // The attribution row is inflated and appended to the parent on every call, so a second
        // initViews would add a second row.
        attributionView = (Attribution) View.inflate(context, Layout.attribution, null);
        parent.addView(attributionView);
    }

    @Override
    public final void setShown() {
        fullBleed = true;
    }

    @Override
    public final void setItem(Section sec, FeedItem item) {
        this.item = item;
        this.section = sec;

        String title = item.getStrippedTitle();
        if (title != null) {
            titleView.setText(title);
        } else {
            // onMeasure and onLayout skip the title unless it is VISIBLE, so a hidden title takes
            // no height.
            titleView.setVisibility(View.INVISIBLE);
        }

        // The curator UI needs both an item that allows curation and the global curatorHidden
        // switch turned off.
        showCurator = item.curatable && !FlipboardManager.curatorHidden;

        String sourceDisplay = item.getSourceDisplay();
        if (sourceDisplay == null) {
            // Falls back to the primary item's source domain when there is no source display text;
            // if both are null the source view is hidden below.
            sourceDisplay = item.getPrimaryItem().getSourceDomain();
        }
        if (sourceDisplay != null) {
            String partnerName = item.getAuthorDisplayName();
            // A section that hides authors drops the author name, but the byline can still be
            // shown.
            if (partnerName == null || sec.hidesAuthor()) {
                partnerName = null;
            }
            String byline = item.byline;
            if (byline != null) {
                if (partnerName == null) {
                    partnerName = byline;
                } else {
                    partnerName = partnerName + " / " + byline;
                }
            }
            if (partnerName != null) {
                // Example: author "A", byline "B" and source "S" give "A / B • S"; with no author
                // the result is "B • S", and with neither it is just "S".
                sourceDisplay = partnerName + " \u2022 " + sourceDisplay;
            }
            sourceView.setTextWithLinks(sourceDisplay, item.sectionLinks);
        } else {
            sourceView.setVisibility(View.INVISIBLE);
        }

        // hasImage gates image loading in onPageOffsetChange; hasKicker and fitImage steer how
        // onMeasure sizes the kicker and image.
        if (item.getImage() != null) {
            hasImage = true;
            // A kicker is shown only when the item has an image, and it is uppercased.
            if (item.kicker != null) {
                hasKicker = true;
                kickerView.setText(item.kicker.toUpperCase());
                kickerView.setVisibility(View.VISIBLE);
            }

            ImageInfo image = item.getImageInfo();
            if (image != null) {
                // A "nocrop" hint switches the image to FIT scaling, and it makes onMeasure use
                // AT_MOST specs so the image is not forced to fill its box.
                fitImage = image.hints != null && image.hints.contains("nocrop");
                if (fitImage) {
                    imageView.setScaling(ImageScale.FIT);
                }
                imageView.setImageSize(image.width, image.height);
            }
        } else {
            // With the image GONE, onMeasure chooses NO_IMAGE unless fullBleed is set.
            imageView.setVisibility(View.GONE);
        }

        attributionView.bindItem(sec, item);
    }

    @Override
    public final FeedItem getItem() {
        return item;
    }

    @Override
    public final int getViewType() {
        return 0;
    }

    @Override
    public final void onSelected(int color) {
    }

    @Override
    public final ItemLayout getLayoutType() {
        return layoutType;
    }

    @Override
    public final void onMeasure(int widthMeasure, int heightMeasure) {
        ImageInfo image = item.getImageInfo();
        int imageWidth = image != null ? image.width : 0;
        int imageHeight = image != null ? image.height : 0;

        int width = View.MeasureSpec.getSize(widthMeasure);
        int height = View.MeasureSpec.getSize(heightMeasure);
        int contentWidth = width - parent.getPaddingLeft() - parent.getPaddingRight();
        int contentHeight = height - parent.getPaddingTop() - parent.getPaddingBottom();
        // One grid spacing in pixels; it is used as the gap between stacked children throughout
        // measure and layout.
        int grid = context.getResources().getDimensionPixelSize(Dimen.grid_spacing);

        float density = context.getResources().getDisplayMetrics().density;
        float contentWidthDp = contentWidth;
        float contentHeightDp = contentHeight;
        // The content size is converted to dp for the title-size thresholds; the density guard
        // avoids dividing by zero and leaves pixel values in that case.
        if (density > 0) {
            contentWidthDp /= density;
            contentHeightDp /= density;
        }

        if (fullBleed) {
            layoutType = ItemLayout.FULL_BLEED;
        } else if (imageView.getVisibility() != View.VISIBLE) {
            layoutType = ItemLayout.NO_IMAGE;
        } else if (contentWidth != 0 && contentHeight != 0) {
            float containerAspectRatio = (float) contentWidth / contentHeight;
            ImageInfo bestImage = item.getImageInfo();
            int bestWidth = bestImage != null ? bestImage.width : 0;
            int bestHeight = bestImage != null ? bestImage.height : 0;
            if (bestWidth != 0 && bestHeight != 0) {
                // This is the image height when scaled to full content width, and textHeight is
                // what would remain. Example: a 1200x800 image in 900x1000 content scales to 600
                // px high, which leaves 400 px.
                float scaledImageHeight = (float) bestHeight / bestWidth * contentWidth;
                float textHeight = contentHeight - scaledImageHeight;
        // Enough room below a wide image at full width: put the image on top
        float heightDp = textHeight / context.getResources().getDisplayMetrics().density;
        // IMAGE_TOP needs more than 240 dp of text room, a landscape image, and an image wider
        // than a third of the content width. At density 2 the 400 px above is only 200 dp, so that
        // item falls to the right-image branch.
        if ((int) heightDp > 240 && bestWidth > bestHeight && bestWidth > contentWidth / 3) {
            // The label is shown only in the IMAGE_TOP layout; it is measured first and laid out
            // above everything else.
            if (item.showLabel) {
                if (item.labelText != null) {
                    labelView.setText(item.labelText);
                }
                labelView.setVisibility(View.VISIBLE);
            }
            layoutType = ItemLayout.IMAGE_TOP;
        } else {
            float imageRatio = (float) bestWidth / bestHeight;
            // Chooses IMAGE_RIGHT_FULL_HEIGHT when the container's aspect ratio is more than twice
            // the image's. Example: a 2000x500 container (4.0) with a 3:2 image gives 4 / 1.5 ≈
            // 2.67, which is over 2; the earlier 0.9 / 1.5 = 0.6 stays IMAGE_RIGHT.
            if (imageRatio > 0 && containerAspectRatio / imageRatio > 2) {
                imageOverlayView.setVisibility(View.VISIBLE);
                layoutType = ItemLayout.IMAGE_RIGHT_FULL_HEIGHT;
            } else {
                layoutType = ItemLayout.IMAGE_RIGHT;
            }
        }
            } else {
                // An image whose stored width or height is zero is treated as having no image.
                layoutType = ItemLayout.NO_IMAGE;
            }
        } else {
            layoutType = ItemLayout.NO_IMAGE;
        }

        // The measured size must be at least the full screen in both directions, and the layout
        // must be FULL_BLEED.
        if (width >= AndroidUtil.getScreenWidth() &&
                height >= AndroidUtil.getScreenHeight() &&
                layoutType == ItemLayout.FULL_BLEED) {
            wideTablet = true;
        }

        int titleLength = 0;
        if (item.title != null) {
            titleLength = item.title.length();
        }

        // Small text is used if the content is under 300 dp wide, under 271 dp tall, or the title
        // is over 100 characters. Large text needs over 500 dp wide, over 271 dp tall and under 60
        // characters. Everything else gets medium; for example, 600x400 dp with a 70-character
        // title is medium.
        if (contentWidthDp < 300 || contentHeightDp < 271 || titleLength > 100) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(Dimen.title_text_small));
        } else if (contentWidthDp > 500 && contentHeightDp > 271 && titleLength < 60) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(Dimen.title_text_large));
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(Dimen.title_text_medium));
        }

        int cyAvailable = contentHeight;

        if (labelView.getVisibility() == View.VISIBLE) {
            labelView.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(cyAvailable, View.MeasureSpec.AT_MOST));
            // The label is measured first because onLayout stacks it at the very top; its height
            // plus one grid gap comes off the budget.
            cyAvailable = Math.max(0, cyAvailable - labelView.getMeasuredHeight() - grid);
        }
        // EXACTLY forces the image to the given size, while a nocrop image gets AT_MOST so it may
        // come out smaller.
        int spec = fitImage ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
        // In IMAGE_TOP the image spans the full content width. The kicker is capped at half the
        // remaining height and is measured before the image, and both heights come off the budget.
        if (imageWidth > 0 && layoutType == ItemLayout.IMAGE_TOP) {
            if (hasKicker) {
                kickerView.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(cyAvailable / 2, View.MeasureSpec.AT_MOST));
                cyAvailable = Math.max(0, cyAvailable - kickerView.getMeasuredHeight());
            }
            imageView.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, spec),
                    View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.AT_MOST));
            cyAvailable = Math.max(0, cyAvailable - imageView.getMeasuredHeight() - grid);
        }

        int titleWidth = contentWidth;
        if (layoutType == ItemLayout.IMAGE_RIGHT_FULL_HEIGHT) {
            if (hasKicker) {
                kickerView.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(cyAvailable / 2, View.MeasureSpec.AT_MOST));
            }
            // The kicker is measured first at full width to learn its height, so the image can
            // take the full content height minus that height, capped at half the width. The kicker
            // is then re-measured at the image's width with that exact height so it fits under the
            // image.
            imageView.measure(View.MeasureSpec.makeMeasureSpec(contentWidth / 2, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(contentHeight - kickerView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            imageOverlayView.measure(View.MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(imageView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            if (hasKicker) {
                kickerView.measure(View.MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(kickerView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            }
            // The title gets the width left of the image and one grid gap.
            titleWidth = contentWidth - (imageView.getMeasuredWidth() + grid);
        }
        if (wideTablet) {
            // On a wide tablet the text column is the left half of the content.
            titleWidth = contentWidth / 2;
        }
        // Width for the attribution row
        int attributionWidth = titleWidth;
        // The inline button is used on wide tablets and in layouts with text beside or below the
        // image; otherwise the overlay button is used. Its width comes off the title width, and
        // only FULL_BLEED also narrows the attribution row by it.
        if (showCurator) {
            if (wideTablet || (layoutType != ItemLayout.FULL_BLEED && layoutType != ItemLayout.IMAGE_RIGHT_FULL_HEIGHT)) {
                curatorButtonView = parent.findViewById(Id.curator_button);
            } else {
                curatorButtonView = parent.findViewById(Id.curator_button_overlay);
            }
            if (curatorButtonView != null) {
                curatorButtonView.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(cyAvailable, View.MeasureSpec.AT_MOST));
                titleWidth -= curatorButtonView.getMeasuredWidth();
                if (layoutType == ItemLayout.FULL_BLEED) {
                    attributionWidth = titleWidth;
                }
            }
        }
        if (layoutType == ItemLayout.FULL_BLEED) {
            // The kicker and image share at most four fifths of the full measured height, padding
            // included. Example: a 1000 px height gives 800, so a 40 px kicker leaves the image at
            // most 760.
            int maxCombinedHeight = View.MeasureSpec.getSize(heightMeasure) * 4 / 5;

            int kickerHeight = 0;
            if (hasKicker) {
                kickerView.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(maxCombinedHeight, View.MeasureSpec.AT_MOST));
                kickerHeight += kickerView.getMeasuredHeight();
            }

            // The image width is the full measured width, not the padded content width, which
            // matches onLayout placing it at 0,0 from edge to edge.
            imageView.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasure), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(maxCombinedHeight - kickerHeight, View.MeasureSpec.AT_MOST));

            int imageHeightWithKicker = kickerHeight + imageView.getMeasuredHeight();
            int availableTitleHeight;
            // On wide tablets the text gets the height below the image. Otherwise the text
            // overlaps the image, so its room is the image-plus-kicker height minus the top
            // padding and a gap.
            if (wideTablet) {
                availableTitleHeight = height - imageHeightWithKicker - grid;
            } else {
                availableTitleHeight = Math.max(0, imageHeightWithKicker - parent.getPaddingTop() - grid);
            }
            if (attributionView.getVisibility() == View.VISIBLE) {
                attributionView.measure(View.MeasureSpec.makeMeasureSpec(attributionWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(availableTitleHeight, View.MeasureSpec.AT_MOST));
                availableTitleHeight = Math.max(0, availableTitleHeight - attributionView.getMeasuredHeight());
            }
            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(availableTitleHeight, View.MeasureSpec.AT_MOST));
                availableTitleHeight = Math.max(0, availableTitleHeight - titleView.getMeasuredHeight());
            }

            if (!wideTablet) {
                // The divider covers the image width, and its height covers the attribution and
                // title plus six grid units; onLayout places it over the bottom of the image
                // behind that text.
                int dividerHeight = attributionView.getMeasuredHeight() + titleView.getMeasuredHeight() + grid * 6;
                dividerView.measure(View.MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(dividerHeight, View.MeasureSpec.EXACTLY));
            }

            // The budget is reset to the space below the image, which the source view measures
            // against later.
            cyAvailable = height - imageHeightWithKicker - grid;
        } else {
            // The attribution is measured whenever it is not GONE, including INVISIBLE, while the
            // title must be VISIBLE.
            if (attributionView != null && attributionView.getVisibility() != View.GONE) {
                attributionView.measure(View.MeasureSpec.makeMeasureSpec(attributionWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(cyAvailable, View.MeasureSpec.AT_MOST));
                cyAvailable = Math.max(0, cyAvailable - attributionView.getMeasuredHeight());
            }
            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(cyAvailable, View.MeasureSpec.AT_MOST));
                cyAvailable = Math.max(0, cyAvailable - titleView.getMeasuredHeight());
            }
        }

        // Reserves one more grid gap before the image-right and source measurements.
        cyAvailable = Math.max(0, cyAvailable - grid);
        if (layoutType == ItemLayout.IMAGE_RIGHT) {
            // The image aims at half the content width, with its height taken from the aspect
            // ratio. Example: 800 px content and a 1200x800 image give 400x266. If that is taller
            // than the remaining budget, the width is derived from the budget instead; 200 px left
            // gives 300 px wide.
            int desiredCx = contentWidth / 2;
            int desiredCy = desiredCx * imageHeight / imageWidth;
            if (desiredCy > cyAvailable) {
                desiredCx = cyAvailable * imageWidth / imageHeight;
                // If the height-limited width is 120 px or less, the image is measured to 0x0 so
                // it takes no space.
                if (desiredCx > 120) {
                    int usedCy = 0;
                    if (hasKicker) {
                        kickerView.measure(View.MeasureSpec.makeMeasureSpec(desiredCx, View.MeasureSpec.AT_MOST),
                                View.MeasureSpec.makeMeasureSpec(cyAvailable, View.MeasureSpec.AT_MOST));
                        usedCy += kickerView.getMeasuredHeight();
                    }
                    // The image height excludes the kicker's height, so the two together fit in
                    // the budget.
                    imageView.measure(View.MeasureSpec.makeMeasureSpec(desiredCx, spec),
                            View.MeasureSpec.makeMeasureSpec(cyAvailable - usedCy, spec));
                } else {
                    imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
                }
            } else {
                // The kicker is measured before the image to reserve its height, then re-measured
                // at the image's actual width so it fits under the image.
                if (hasKicker) {
                    kickerView.measure(View.MeasureSpec.makeMeasureSpec(desiredCx, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(desiredCy, View.MeasureSpec.AT_MOST));
                }
                imageView.measure(View.MeasureSpec.makeMeasureSpec(desiredCx, spec),
                        View.MeasureSpec.makeMeasureSpec(hasKicker ? desiredCy - kickerView.getMeasuredHeight() : desiredCy, spec));
                if (hasKicker) {
                    kickerView.measure(View.MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(desiredCy, View.MeasureSpec.AT_MOST));
                }
            }
            if (sourceView.getVisibility() == View.VISIBLE) {
                int insetHeight = imageView.getMeasuredHeight() + grid;
                if (hasKicker) {
                    insetHeight += kickerView.getMeasuredHeight();
                }
                // Gives the source view the top-right area held by the image, as the width left
                // beside it and the image-plus-kicker height plus a gap; the source is then
                // measured at full content width.
                sourceView.setAttachedArea(AttachPosition.TOP_RIGHT, contentWidth - imageView.getMeasuredWidth() - grid, insetHeight);
                sourceView.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(cyAvailable, View.MeasureSpec.AT_MOST));
                cyAvailable = Math.max(0, cyAvailable - sourceView.getMeasuredHeight());
            }
        } else {
            // Narrows the source to the space beside the full-height image. On a wide full-bleed
            // tablet it subtracts half the image width plus a gap instead.
            if (layoutType == ItemLayout.IMAGE_RIGHT_FULL_HEIGHT) {
                contentWidth -= imageView.getMeasuredWidth() + grid;
            } else if (wideTablet) {
                contentWidth -= imageView.getMeasuredWidth() / 2 + grid;
            }

            if (sourceView.getVisibility() == View.VISIBLE) {
                sourceView.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(cyAvailable, View.MeasureSpec.AT_MOST));
            }
        }
    }

    @Override
    public final void onLayout(int l, int t, int r, int b) {
        int width = r - l;
        int grid = context.getResources().getDimensionPixelSize(Dimen.grid_spacing);
        int x = parent.getPaddingLeft();
        int y = parent.getPaddingTop();

        // The label is shifted left by one grid unit, into the padding
        if (labelView.getVisibility() == View.VISIBLE) {
            labelView.layout(x - grid, y, x - grid + labelView.getMeasuredWidth(), y + labelView.getMeasuredHeight());
            y += labelView.getMeasuredHeight();
            y += grid;
        }

        if (layoutType == ItemLayout.IMAGE_TOP) {
            imageView.layout(x, y, x + imageView.getMeasuredWidth(), y + imageView.getMeasuredHeight());
            y += imageView.getMeasuredHeight();

            if (hasKicker) {
                // The kicker is right-aligned with the image and sits just below it.
                int kickerX = x + imageView.getMeasuredWidth() - kickerView.getMeasuredWidth();
                kickerView.layout(kickerX, y, kickerX + kickerView.getMeasuredWidth(), y + kickerView.getMeasuredHeight());
                y += kickerView.getMeasuredHeight();
            }
            y += grid;
        }

        if (layoutType == ItemLayout.FULL_BLEED) {
            imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());

            // On wide tablets this bottom lies below the image by the title and attribution
            // heights. Otherwise it sits one grid unit above the image's bottom, where the divider
            // ends, and the text stacks upward from there over the image.
            int relativeBottom = imageView.getMeasuredHeight() + titleView.getMeasuredHeight() + attributionView.getMeasuredHeight();
            if (!wideTablet) {
                relativeBottom = imageView.getMeasuredHeight() - grid;
                int dividerHeight = dividerView.getMeasuredHeight();
                dividerView.setVisibility(View.VISIBLE);
                dividerView.layout(0, relativeBottom - dividerHeight, imageView.getMeasuredWidth(), relativeBottom);
            }
            if (showCurator && curatorButtonView != null) {
                int curatorLeft = width - parent.getPaddingRight() - curatorButtonView.getMeasuredWidth();
                if (wideTablet) {
                    // Moves the button toward the middle. Example: width 2000, padding 20 and an
                    // 100 px button give 1880, then 1880 - (940 + 20 + grid).
                    curatorLeft -= curatorLeft / 2 + parent.getPaddingRight() + grid;
                }
                int curatorTop = relativeBottom - titleView.getMeasuredHeight();
                curatorButtonView.layout(curatorLeft, curatorTop, curatorLeft + curatorButtonView.getMeasuredWidth(), curatorTop + curatorButtonView.getMeasuredHeight());
            }

            // The attribution is bottom-aligned at relativeBottom; a kicker is placed at the same
            // top, and the title goes above the kicker.
            int attrY = relativeBottom - attributionView.getMeasuredHeight();
            attributionView.layout(x, attrY, x + attributionView.getMeasuredWidth(),
                    attrY + attributionView.getMeasuredHeight());
            // Kicker is right-aligned with the image
            if (hasKicker) {
                int kickerX = x + imageView.getMeasuredWidth() - kickerView.getMeasuredWidth();
                kickerView.layout(kickerX, attrY, kickerX + kickerView.getMeasuredWidth(), attrY + kickerView.getMeasuredHeight());
                attrY -= kickerView.getMeasuredHeight();
            }

            if (titleView.getVisibility() == View.VISIBLE) {
                int y2 = attrY - titleView.getMeasuredHeight();
                titleView.layout(x, y2, x + titleView.getMeasuredWidth(), y2 + titleView.getMeasuredHeight());
                if (wideTablet) {
                    // The title color depends on whether the text sits on a plain area (wide
                    // tablet) or over the image.
                    titleView.setTextColor(parent.getResources().getColor(Color.title_wide));
                } else {
                    titleView.setTextColor(parent.getResources().getColor(Color.title_over_image));
                }
            }

            // Moves the cursor below the image so the source view is placed under it.
            y = imageView.getMeasuredHeight();
        } else {
            if (showCurator && curatorButtonView != null) {
                if (layoutType == ItemLayout.IMAGE_RIGHT_FULL_HEIGHT) {
                    // The overlay button sits one grid unit in from the right padding and down
                    // from the cursor, inside the full-height image area.
                    int curatorRight = width - parent.getPaddingRight() - grid;
                    int curatorTop = y + grid;
                    curatorButtonView.layout(curatorRight - curatorButtonView.getMeasuredWidth(), curatorTop,
                            curatorRight, curatorTop + curatorButtonView.getMeasuredHeight());
                } else {
                    int curatorLeft = width - parent.getPaddingRight() - curatorButtonView.getMeasuredWidth();
                    int curatorTop = y;
                    curatorButtonView.layout(curatorLeft, curatorTop, curatorLeft + curatorButtonView.getMeasuredWidth(), curatorTop + curatorButtonView.getMeasuredHeight());
                }
            }

            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.layout(x, y, x + titleView.getMeasuredWidth(), y + titleView.getMeasuredHeight());
                y += titleView.getMeasuredHeight();
            }

            attributionView.layout(x, y, x + attributionView.getMeasuredWidth(), y + attributionView.getMeasuredHeight());
            y += attributionView.getMeasuredHeight();
            // The divider is used only in the full-bleed layout, so it is hidden here.
            dividerView.setVisibility(View.INVISIBLE);
        }

        y += grid;
        if (layoutType == ItemLayout.IMAGE_RIGHT) {
            // The image is right-aligned at the cursor below the title and attribution, with the
            // kicker right-aligned beneath it. The source below starts at the same y, and
            // onMeasure told it about this top-right area.
            int imageX = width - parent.getPaddingRight() - imageView.getMeasuredWidth();
            imageView.layout(imageX, y, imageX + imageView.getMeasuredWidth(), y + imageView.getMeasuredHeight());

            int kickerX = imageX + imageView.getMeasuredWidth() - kickerView.getMeasuredWidth();
            kickerView.layout(kickerX, y + imageView.getMeasuredHeight(), kickerX + kickerView.getMeasuredWidth(), y + imageView.getMeasuredHeight() + kickerView.getMeasuredHeight());
        } else if (layoutType == ItemLayout.IMAGE_RIGHT_FULL_HEIGHT) {
            // The full-height image is pinned to the top padding whatever the cursor is, with the
            // overlay exactly on top of it and the kicker below.
            int imageTop = parent.getPaddingTop();
            int imageRight = width - parent.getPaddingRight();
            int imageBottom = imageTop + imageView.getMeasuredHeight();
            imageView.layout(imageRight - imageView.getMeasuredWidth(), imageTop, imageRight, imageBottom);
            imageOverlayView.layout(imageRight - imageView.getMeasuredWidth(), imageTop, imageRight, imageBottom);
            kickerView.layout(imageRight - kickerView.getMeasuredWidth(), imageBottom, imageRight, imageBottom + kickerView.getMeasuredHeight());
        }

        if (sourceView.getVisibility() == View.VISIBLE) {
            int cx = sourceView.getMeasuredWidth();
            if (wideTablet && layoutType == ItemLayout.FULL_BLEED) {
                // On a wide full-bleed tablet the source moves to the right half.
                x += width / 2;
            }
            sourceView.layout(x, y, x + cx, y + sourceView.getMeasuredHeight());
            y += sourceView.getMeasuredHeight();
        }
    }

    @Override
    public final void onPageOffsetChange(boolean flipping, int pageOffset) {
        FlipboardManager.instance.trace("PostItemTablet:onPageOffsetChange");
        if (hasImage) {
            // Near the current page a load starts once, and clearing imageAttached stops repeated
            // offsets from reloading.
            if (AndroidUtil.isNearCurrentPage(flipping, pageOffset)) {
                if (imageAttached) {
                    imageAttached = false;
                    imageView.loadImage(item);
                }
            } else {
                // Replace the image view with a fresh copy to release the loaded image
                if (!imageAttached) {
                    imageAttached = true;

                    parent.removeView(imageView);
                    // The replacement is built from the old view and re-added at index 0 with the
                    // saved params and background, so it stays first in the parent's child order.
                    imageView = new FLImageView(context, imageView);
                    imageView.setBackgroundDrawable(imageBackground);
                    parent.addView(imageView, 0, imageLayoutParams);
                }
            }
        }
    }

    @Override
    public final void showCuratorButtonDelayed() {
        // The task reads showCurator and curatorButtonView when it runs, so it reflects the latest
        // onMeasure rather than the state at scheduling time.
        FlipboardManager.instance.postDelayed(500, new CuratorButtonTask(this));
    }
}
