/*
 * A RelativeLayout that carries an integer id, a string tag, a second integer and a full flag, and
 * wraps an image view that callers can fill with a bitmap or capture back as a bitmap. The
 * constructors never assign the image view, so setImageView (or a direct write to the public
 * field) must come before setImageBit or getImageBit, which both dereference it.
 */
package com.zenradex.phototrial.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AnswerParentRelativeLayout extends RelativeLayout {

    private int ID;
    private String customTag;
    private int mRightNumberID;
    public CheckableScaledImageView imageView;

    private boolean isFull;

    public boolean isFull() {
        return isFull;
    }

    public void setFull(boolean full) {
        isFull = full;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getCustomTag() {
        return customTag;
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

    public int getmRightNumberID() {
        return mRightNumberID;
    }

    public void setmRightNumberID(int mRightNumberID) {
        this.mRightNumberID = mRightNumberID;
    }

    public CheckableScaledImageView getImageView() {
        return imageView;
    }

    public void setImageView(CheckableScaledImageView imageView) {
        this.imageView = imageView;
    }

    public void setImageBit(Bitmap bit) {
        imageView.setImageBitmap(bit);
    }

    // captures the image view's current content through its drawing cache
    public Bitmap getImageBit() {
        // Enabling the cache lets getDrawingCache render the view's current drawing into a bitmap;
        // when it returns null, null is passed back to the caller.
        imageView.setDrawingCacheEnabled(true);
        Bitmap bitmap = imageView.getDrawingCache();
        // Disabling the cache recycles its bitmap, so a copy is returned.
        if (bitmap != null) {
            bitmap = bitmap.copy(bitmap.getConfig(), false);
        }
        // Turning the cache back off afterwards keeps the view from holding a cached bitmap
        // between captures.
        imageView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public AnswerParentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerParentRelativeLayout(Context context) {
        super(context);
    }
}
