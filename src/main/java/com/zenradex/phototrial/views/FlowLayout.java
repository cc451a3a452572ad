/*
 * Measuring and layout run as two passes that share state through each child's LayoutParams.
 * onMeasure works out every child's offset and stores it in lp.x and lp.y; onLayout only adds the
 * padding and places the child there, so onLayout relies on the measure pass that came before it.
 * The LayoutParams overrides make sure every child carries this class's LayoutParams, which both
 * passes cast to.
 */
package com.zenradex.phototrial.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenradex.phototrial.R;

/**
 * ViewGroup that places its children one after another and starts a new line when the next child
 * would not fit. Horizontal orientation fills rows left to right and wraps downwards; vertical
 * orientation fills columns top to bottom and wraps to the right. Children keep their measured
 * sizes.
 *
 * Attributes (R.styleable.FlowLayout): horizontalSpacing and verticalSpacing (dimensions, 0 by
 * default), orientation (0 horizontal, the default, or 1 vertical) and debugDraw (boolean, false by
 * default: outlines each child). A child's LayoutParams (R.styleable.FlowLayout_LayoutParams) may
 * set layout_newLine (boolean), layout_horizontalSpacing and layout_verticalSpacing (dimensions that
 * replace the layout's spacing after that child).
 */
public class FlowLayout extends ViewGroup {

    /**
     * Only horizontal has a name: any other orientation value, not just 1, is treated as vertical.
     */
    private static final int HORIZONTAL = 0;

    private int horizontalSpacing;
    private int verticalSpacing;
    private int orientation;
    private boolean debugDraw;
    private Paint debugPaint;

    /**
     * Built from code with every field at its default: no spacing, horizontal, no outlines.
     */
    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
            verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
            orientation = a.getInteger(R.styleable.FlowLayout_orientation, HORIZONTAL);
            debugDraw = a.getBoolean(R.styleable.FlowLayout_debugDraw, false);
        } finally {
            a.recycle();
        }
    }

    /**
     * Lines are filled along the orientation's axis ("length") and stacked across it
     * ("thickness"). A line is as thick as its thickest child plus that child's spacing. Wrapping
     * happens only when the size along the axis is limited. For example, horizontally with 100 px
     * of room and spacing 10, children 40, 40 and 30 px wide give a row of the first two (40 + 10
     * + 40 = 90) and put the third on the next row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Space inside the padding. Under UNSPECIFIED this size plays no part in wrapping, because
        // the wrap test checks the mode first.
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        boolean horizontal = orientation == HORIZONTAL;
        // Only the axis along the lines can force a wrap; the other axis never limits placement,
        // and resolveSize only caps the final measured size.
        int size = horizontal ? availableWidth : availableHeight;
        int mode = horizontal ? widthMode : heightMode;

        // the current line: length used so far (with the spacing after its last child), its
        // thickness and its offset from the first line
        int lineLength = 0;
        int lineThickness = 0;
        int linePosition = 0;
        boolean lineEmpty = true;
        int maxLength = 0;
        int maxThickness = 0;

        // GONE children take no space and keep their old lp.x and lp.y; onLayout skips them too.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild takes this layout's padding off the spec, so a MATCH_PARENT child gets
            // the full inner width and fills a line on its own.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The cast holds because checkLayoutParams and generateLayoutParams below give every
            // child this class's LayoutParams.
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A child's spacing of 0 or more replaces the layout's; the -1 default falls back to
            // it.
            int childHorizontalSpacing = lp.horizontalSpacing >= 0 ? lp.horizontalSpacing : horizontalSpacing;
            int childVerticalSpacing = lp.verticalSpacing >= 0 ? lp.verticalSpacing : verticalSpacing;

            int childLength = horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
            int childThickness = horizontal ? child.getMeasuredHeight() : child.getMeasuredWidth();
            int spacingLength = horizontal ? childHorizontalSpacing : childVerticalSpacing;
            int spacingThickness = horizontal ? childVerticalSpacing : childHorizontalSpacing;

            // Without a limit, a line breaks only on layout_newLine. lineLength already holds the
            // spacing after the previous child, but the new child's own trailing spacing is not
            // counted: with 100 px of room and spacing 10, two 45 px children give 55 + 45 = 100,
            // which is not more than 100, so both fit.
            boolean newLine = lp.newLine
                    || (mode != MeasureSpec.UNSPECIFIED && lineLength + childLength > size);
            // A line always takes at least one child, even one longer than the room.
            if (newLine && !lineEmpty) {
                // The next line starts after the previous line's thickness, which already includes
                // its spacing.
                linePosition += lineThickness;
                lineLength = 0;
                lineThickness = 0;
            }

            // Offsets leave out the padding, which onLayout adds. Horizontal layouts map length to
            // x and line position to y; vertical layouts swap them.
            lp.x = horizontal ? lineLength : linePosition;
            lp.y = horizontal ? linePosition : lineLength;

            // These extents leave out trailing spacing, so the measured size has no gap after the
            // last child or the last line.
            maxLength = Math.max(maxLength, lineLength + childLength);
            maxThickness = Math.max(maxThickness, linePosition + childThickness);
            lineLength += childLength + spacingLength;
            // A child's own spacing counts toward the thickness, so a short child with large
            // vertical spacing can make its line thicker than the line's tallest child.
            lineThickness = Math.max(lineThickness, childThickness + spacingThickness);
            // Once set, this never goes back to true: the child that causes a wrap is placed on
            // the new line at once.
            lineEmpty = false;
        }

        // Length and thickness map back to width and height according to the orientation.
        int contentWidth = horizontal ? maxLength : maxThickness;
        int contentHeight = horizontal ? maxThickness : maxLength;
        // resolveSize returns the spec size under EXACTLY, the smaller of content and limit under
        // AT_MOST, and the content size under UNSPECIFIED.
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * Places each child where the last measure put it, inside the padding.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // The l, t, r and b arguments are not used, because children are placed relative to
            // this layout itself.
            int left = getPaddingLeft() + lp.x;
            int top = getPaddingTop() + lp.y;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        // The outline is drawn after the child so it sits on top; the paint is created on first
        // use only.
        if (debugDraw && child.getVisibility() != GONE) {
            if (debugPaint == null) {
                debugPaint = new Paint();
                debugPaint.setColor(Color.RED);
                debugPaint.setStyle(Paint.Style.STROKE);
            }
            // Subtracting 1 keeps the right and bottom strokes inside the child's bounds.
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight() - 1, child.getBottom() - 1, debugPaint);
        }
        return more;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // When this returns false for a child being added, the framework converts its params
        // through generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height are copied, so the converted params have no forced new line and
        // both spacings at -1.
        return new LayoutParams(p.width, p.height);
    }

    /**
     * A spacing of -1 (the default) means the layout's own spacing applies after the child.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * Offsets inside the padding, written by onMeasure and read by onLayout.
         */
        private int x;
        private int y;
        private boolean newLine;
        private int horizontalSpacing = -1;
        private int verticalSpacing = -1;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
            try {
                newLine = a.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
                horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, -1);
                verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_verticalSpacing, -1);
            } finally {
                a.recycle();
            }
        }

        /**
         * Params built in code: no forced new line and both spacings at -1, so the layout's
         * spacing applies.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
