/*
 * Wraps one page view so that it fills the cell, and records when the cell drew and when it asked
 * for layout, as flags and times the texture code compares. setActive changes only visibility, so
 * an inactive cell still takes part in layout.
 */
package flipboard.gui.flipping;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the flip container: it holds the page's view (content) and the state the texture
 * checks read. Only active cells show; the container keeps the current page active.
 */
public class FlipCell extends ViewGroup {
    public final View content;
    /**
     * The cell's position in the container.
     */
    public int index;
    public boolean alwaysRender;
    /**
     * Set when the cell drew, cleared when its texture is made.
     */
    public boolean redrawn;
    public long redrawTime;
    /**
     * Set when the page's layout changed, cleared when its texture is made.
     */
    public boolean dirty;
    public long dirtyTime;
    private boolean active = true;

    public FlipCell(View view, int index) {
        super(view.getContext());
        this.content = view;
        this.index = index;
        // addView requests layout, which goes through the requestLayout override, so a new cell
        // starts out dirty.
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return content;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        // INVISIBLE rather than GONE, so an inactive cell still measures and lays out its page and
        // keeps it ready to draw.
        setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Marks the page changed, so that the texture checks make its texture again.
     */
    public void prepare() {
        dirty = true;
        // Wall-clock milliseconds, the same clock as redrawTime, so the two times can be compared.
        dirtyTime = System.currentTimeMillis();
    }

    @Override
    public void requestLayout() {
        // A layout request from the page view bubbles up through this cell, so any change inside
        // the page marks the cell dirty.
        super.requestLayout();
        prepare();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes from the specs whatever their mode and gives the page the same specs, so
        // the page is sized exactly like the cell.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        if (getChildCount() > 0) {
            getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Set only after the children have drawn, so the flag means the page's content reached the
        // canvas.
        redrawn = true;
        redrawTime = System.currentTimeMillis();
    }
}
