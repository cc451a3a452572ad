/*
 * A RelativeLayout that carries a string tag, an integer id, a correct number and a full flag,
 * each stored and returned unchanged by its accessors.
 */
package com.zenradex.phototrial.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PlaceParentRelativeLayout extends RelativeLayout {
    private String customTag;
    /**
     * Public, so code can read or write it directly as well as through getID and setID.
     */
    public int ID;
    private int correctNumber;
    /**
     * Package-private, so classes in this package can change it without going through setFull.
     */
    boolean isFull;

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

    public int getCorrectNumber() {
        return correctNumber;
    }

    public void setCorrectNumber(int correctNumber) {
        this.correctNumber = correctNumber;
    }

    public PlaceParentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaceParentRelativeLayout(Context context) {
        super(context);
    }
}
