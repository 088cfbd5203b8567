/*
 * onMeasure builds a StaticLayout for the offered width and keeps it, and onDraw paints that
 * layout inside the padding. The layout is rebuilt only in onMeasure, so setters that change the
 * text or its size request a new measure. setTextWithLinks underlines link titles but adds no
 * click handling.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import flipboard.model.SectionLink;

/**
 * Multi-line text drawn from a StaticLayout. The text can flow around an attached area in one
 * corner (setAttachedArea): the lines beside it are kept to the width left next to it.
 */
public class FLStaticTextView extends View {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null, because setText maps null to an empty string. onMeasure relies on this when it
     * calls text.length().
     */
    private CharSequence text = "";
    private AttachPosition attachPosition;
    /**
     * attachedWidth is the width the top lines keep, not the width of the area itself. A height of
     * zero or less turns the area off.
     */
    private int attachedWidth;
    private int attachedHeight;
    /**
     * Built in onMeasure and reused by onDraw and getLayout. It is null until the first measure.
     */
    private StaticLayout layout;

    public FLStaticTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sorted by attribute id, as obtainStyledAttributes requires.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textSize, android.R.attr.textColor});
        // If the attributes are absent, the defaults are 16sp and opaque black. Indexes 0 and 1
        // follow the order of the array above.
        paint.setTextSize(a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics())));
        paint.setColor(a.getColor(1, 0xff000000));
        a.recycle();
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    public void setTextColor(int color) {
        // No new layout is needed because the StaticLayout draws with this same paint object, so a
        // redraw shows the new colour.
        paint.setColor(color);
        invalidate();
    }

    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        requestLayout();
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    /**
     * Shows text with the titles of the given links underlined where they occur in it.
     */
    public void setTextWithLinks(String text, List<SectionLink> links) {
        SpannableString spannable = new SpannableString(text);
        if (links != null) {
            for (SectionLink link : links) {
                // Only the first occurrence of each title is underlined. Null links, null titles
                // and titles not found in the text are skipped. Example: in "by Ann in Tech", the
                // title "Tech" is underlined from 10 to 14.
                int start = link == null || link.title == null ? -1 : text.indexOf(link.title);
                if (start >= 0) {
                    spannable.setSpan(new UnderlineSpan(), start, start + link.title.length(), 0);
                }
            }
        }
        setText(spannable);
    }

    /**
     * A byline: text whose linked parts (bylineData) are marked as links.
     */
    public void setFormattedText(String text, List<SectionLink> bylineData) {
        setTextWithLinks(text, bylineData);
    }

    /**
     * Keeps the lines within height px of the top to width px; a null position clears the area.
     */
    public void setAttachedArea(AttachPosition position, int width, int height) {
        attachPosition = position;
        attachedWidth = width;
        attachedHeight = height;
        requestLayout();
    }

    public Layout getLayout() {
        return layout;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int widthMode = MeasureSpec.getMode(widthSpec);
        int hPadding = getPaddingLeft() + getPaddingRight();
        int desired = (int) Math.ceil(Layout.getDesiredWidth(text, paint)) + hPadding;
        int width = MeasureSpec.getSize(widthSpec);
        boolean attached = attachPosition != null && attachedHeight > 0;
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = desired;
        } else if (widthMode == MeasureSpec.AT_MOST && !attached) {
            // With an attached area, an AT_MOST width is kept whole instead of being shrunk to fit
            // the text, so the right indents are counted from the offered width.
            width = Math.min(width, desired);
        }
        int inner = Math.max(0, width - hPadding);
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), paint, inner);
        if (attached) {
            // The font's recommended line spacing, kept at 1 or more so the division below cannot
            // divide by zero.
            int lineHeight = Math.max(1, paint.getFontMetricsInt(null));
            // Rounds up to count the lines that reach into the area. Example: height 100 and line
            // height 24 give (100+23)/24 = 5 lines. Each is indented by inner - attachedWidth, so
            // with inner 500 and width 300 those lines wrap at 300.
            int[] rightIndents = new int[(attachedHeight + lineHeight - 1) / lineHeight];
            Arrays.fill(rightIndents, Math.max(0, inner - attachedWidth));
            builder.setIndents(null, rightIndents);
        }
        layout = builder.build();
        int height = layout.getHeight() + getPaddingTop() + getPaddingBottom();
        // An exact height always wins. An AT_MOST height can cut the text's height, and the clip
        // in onDraw hides whatever falls below.
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightSpec);
        } else if (MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layout != null) {
            canvas.save();
            // The clip keeps text out of the padding when the height was cut. The translate moves
            // the layout's origin to the top left of the content area.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.translate(getPaddingLeft(), getPaddingTop());
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
