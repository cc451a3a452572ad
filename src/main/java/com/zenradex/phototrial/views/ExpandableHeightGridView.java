/*
 * Keeps one flag that switches onMeasure between the parent's height spec and a very large AT_MOST
 * spec. setExpanded requests a new layout so the switch takes effect on the next pass, and the
 * width spec always passes through unchanged.
 */
package com.zenradex.phototrial.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, once expanded, measures as tall as all its rows, so it can sit inside a
 * ScrollView, where a plain GridView shows a single row. It starts not expanded.
 */
public class ExpandableHeightGridView extends GridView {

    private boolean expanded;

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    /**
     * When expanded, the height limit is raised far beyond any screen, whatever the parent allows,
     * so the grid measures every row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // Integer.MAX_VALUE >> 2 fits within a MeasureSpec's size bits, which share the int
            // with the two mode bits.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context) {
        super(context);
    }
}
