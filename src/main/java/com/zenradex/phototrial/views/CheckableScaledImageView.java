/*
 * Pairs the width-filling, ratio-keeping measure with plain data slots for a quiz image.
 * setChecked and toggle only change the flag; no drawable state is refreshed and nothing is
 * redrawn, so anything that shows the checked state must be updated by the caller.
 */
package com.zenradex.phototrial.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * ImageView that fills the width it is given and takes the height that keeps its image's aspect
 * ratio. It also holds a checked flag, a custom tag, ID and correct number, and the position that
 * the quiz page stores for it. The view only keeps these values; it never changes them itself.
 */
public class CheckableScaledImageView extends ImageView implements Checkable {

    /**
     * False until set.
     */
    private boolean checked;
    private String customTag;
    /**
     * Separate from View's own id; 0 until setCustomID is called.
     */
    private int ID;
    private int correctNumber;
    /**
     * Setting these does not move the view; where it is drawn still comes from its parent's
     * layout.
     */
    private int imageX;
    private int imageY;

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so a subclass that overrides setChecked also sees toggles.
        setChecked(!checked);
    }

    public String getCustomTag() {
        return customTag;
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

    /**
     * Kept apart from View.getId/setId, so it never clashes with the view's layout id.
     */
    public int getCustomID() {
        return ID;
    }

    public void setCustomID(int ID) {
        this.ID = ID;
    }

    public int getCorrectNumber() {
        return correctNumber;
    }

    public void setCorrectNumber(int correctNumber) {
        this.correctNumber = correctNumber;
    }

    public void setImageX(int imageX) {
        this.imageX = imageX;
    }

    public void setImageY(int imageY) {
        this.imageY = imageY;
    }

    /**
     * With an image and a width limit, the width is taken whole and the height follows the
     * image's proportions: a 200 x 100 image in 300 px of width (no padding) measures 300 x 150.
     * Without either, ImageView measures as usual.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // An intrinsic size of 0 or less would divide by zero or scale by a meaningless ratio, and
        // an UNSPECIFIED width has no size to fill, so these cases keep ImageView's measuring.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Padding is taken off before scaling and added back after, so the ratio applies to the
        // image area only: 300 px wide with 10 px padding on every side and a 200 x 100 image
        // gives 280 * 100 / 200 = 140, plus 20, for a height of 160 px.
        int imageWidth = width - getPaddingLeft() - getPaddingRight();
        int height = imageWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    public CheckableScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableScaledImageView(Context context) {
        super(context);
    }
}
