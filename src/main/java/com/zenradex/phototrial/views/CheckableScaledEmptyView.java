/*
 * Sizes an empty placeholder image by its width. onMeasure swaps ImageView's measuring for a
 * width-filling, ratio-keeping height whenever a drawable with a positive intrinsic size is set
 * and the width is limited. The constructors only pass through, so all behavior comes from the
 * measure override and the drawable set on the view.
 */
package com.zenradex.phototrial.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Placeholder that the quiz page puts beside a CheckableScaledImageView. It measures the same way,
 * filling the width it is given with the height that keeps its image's proportions, so a
 * placeholder holding a bitmap of the image's size takes the image's place when the image is
 * dragged away. It is not a CheckableScaledImageView, so the drop code can tell the two apart.
 */
public class CheckableScaledEmptyView extends ImageView {

    /**
     * With an image and a width limit, the width is taken whole and the height follows the
     * image's proportions. Without either, ImageView measures as usual.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // A drawable with no intrinsic size (a color drawable reports -1) would divide by zero or
        // give a meaningless height, so such drawables fall back to ImageView.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int imageWidth = width - getPaddingLeft() - getPaddingRight();
        // Integer division rounds down: 250 px of content for a 3 x 2 image gives 250 * 2 / 3 =
        // 166 px, plus vertical padding. The height spec is ignored, so the result can be taller
        // than the parent offered.
        int height = imageWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    public CheckableScaledEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableScaledEmptyView(Context context) {
        super(context);
    }
}
