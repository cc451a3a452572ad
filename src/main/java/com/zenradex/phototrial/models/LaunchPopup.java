/*
 * Carries a launch popup's message and two buttons, each with a label, an int action code and a
 * parameter string, and can be passed through an Android Parcel. writeToParcel and the private
 * Parcel constructor must handle the seven fields in the same order, or reading puts values into
 * the wrong fields.
 */
package com.zenradex.phototrial.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LaunchPopup implements Parcelable {
    private String text;
    private String yesText;
    private int yesAction;
    private String yesParam;
    private String noText;
    private int noAction;
    private String noParam;

    /**
     * Used by the Android framework to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<LaunchPopup> CREATOR
            = new Parcelable.Creator<LaunchPopup>() {
        public LaunchPopup createFromParcel(Parcel in) {
            return new LaunchPopup(in);
        }

        public LaunchPopup[] newArray(int size) {
            return new LaunchPopup[size];
        }
    };

    @Override
    public int describeContents() {
        // None of the fields are file descriptors, so zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is text, then label, action and param for yes, then the same three for no.
        dest.writeString(text);
        dest.writeString(yesText);
        dest.writeInt(yesAction);
        dest.writeString(yesParam);
        dest.writeString(noText);
        dest.writeInt(noAction);
        dest.writeString(noParam);
    }

    /**
     * Reads in exactly the write order; a new field has to be added at the same position in both
     * methods.
     */
    private LaunchPopup(Parcel in) {
        text = in.readString();
        yesText = in.readString();
        yesAction = in.readInt();
        yesParam = in.readString();
        noText = in.readString();
        noAction = in.readInt();
        noParam = in.readString();
    }

    /**
     * Leaves the strings null and both actions 0 until setters fill them.
     */
    public LaunchPopup() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getYesText() {
        return yesText;
    }

    public void setYesText(String yesText) {
        this.yesText = yesText;
    }

    public int getYesAction() {
        return yesAction;
    }

    public void setYesAction(int yesAction) {
        this.yesAction = yesAction;
    }

    public String getYesParam() {
        return yesParam;
    }

    public void setYesParam(String yesParam) {
        this.yesParam = yesParam;
    }

    public String getNoText() {
        return noText;
    }

    public void setNoText(String noText) {
        this.noText = noText;
    }

    public int getNoAction() {
        return noAction;
    }

    public void setNoAction(int noAction) {
        this.noAction = noAction;
    }

    public String getNoParam() {
        return noParam;
    }

    public void setNoParam(String noParam) {
        this.noParam = noParam;
    }
}
