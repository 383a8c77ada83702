/*
 * A GridView that, while expanded, measures its height with no practical limit and writes that
 * height into its own layout params, so every row is laid out; otherwise it measures like a plain
 * GridView.
 */
package com.jallevan.Quantofa.Libraries;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, is as tall as all its rows of cells, so it can sit inside a scrolling
 * parent.
 */
public class ExpandableHeightGridView extends GridView {

    private boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Changing the flag does not request a layout by itself, so set it before the view is first
     * measured or call requestLayout afterwards.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // Integer.MAX_VALUE >> 2 is the largest size that fits the 30 size bits of a
            // MeasureSpec, whose top two bits hold the mode. AT_MOST lets the grid take the full
            // height of its content.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            // Fixing the height in the layout params makes the scrolling parent lay the grid out
            // at full size. This assumes layout params exist, as they do once the view is in a
            // parent.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
