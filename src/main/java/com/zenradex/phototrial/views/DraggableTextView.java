/*
 * A TextView that holds a string tag, an integer id and a correct number, each stored and returned
 * unchanged through plain accessors.
 */
package com.zenradex.phototrial.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DraggableTextView extends TextView {

    private String customTag;
    /**
     * Read and written only through getCustomID and setCustomID; this is a separate value from the
     * view id kept by View.getId.
     */
    private int ID;
    private int correctNumber;

    public String getCustomTag() {
        return customTag;
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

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

    public DraggableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableTextView(Context context) {
        super(context);
    }
}
