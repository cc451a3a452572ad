/*
 * Holds one answer option: its text, a correctness flag, an optional prefix and postfix read from
 * a JSON properties string, and image data with its size. The constructor routes the properties
 * string through setProperties, which keeps the parsed JSON and derives prefix and postfix from
 * it. getProperties turns the stored JSON back into text.
 */
package com.zenradex.phototrial.models;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class Answer {
    private String text;
    private String prefix;
    private String postfix;
    /**
     * Boxed, so it holds null if the caller passes null.
     */
    private Boolean correct;
    /**
     * Never null: the constructor starts it as an empty object, and setProperties only replaces it
     * with one that parsed.
     */
    private JSONObject properties;
    private int ID;
    private int rightNumberID;
    private int ImageID;
    /**
     * The bitmap and its width and height are set independently; nothing here keeps the sizes in
     * step with the bitmap.
     */
    private Bitmap imageBitmap;
    private int imageBitmapWidth;
    private int imageBitmapHeight;


    /**
     * Prefix and postfix start null and each stays null unless the properties JSON parses and has
     * its key.
     */
    public Answer(String atext, Boolean acorrect, String astringProperties) {
        correct = acorrect;
        text = atext;
        postfix = null;
        prefix = null;
        // Gives getProperties an empty object to serialize when the string fails to parse.
        properties = new JSONObject();
        setProperties(astringProperties);

    }

    public String getText() {
        return text;
    }


    public void setText(String text) {
        this.text = text;
    }

    public Boolean getCorrect() {
        return correct;
    }

    public void setCorrect(Boolean correct) {
        this.correct = correct;
    }

    public String getProperties() {
        // A fresh serialization of the stored JSON rather than the string passed in; unparsable
        // input at construction yields "{}".
        return properties.toString();
    }

    /**
     * Parse failures are swallowed: invalid JSON leaves properties unchanged, which is an empty
     * object when called from the constructor.
     */
    public void setProperties(String astringProperties) {
        try {
            // A successful parse resets both prefix and postfix, overwriting values given earlier
            // through setPrefix or setPostfix.
            this.properties = new JSONObject(astringProperties);
            // A missing key leaves its side null.
            prefix = this.properties.optString("prefix", null);
            postfix = this.properties.optString("postfix", null);
        } catch (JSONException e) {
        }
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getRightNumberID() {
        return rightNumberID;
    }

    public void setRightNumberID(int rightNumberID) {
        this.rightNumberID = rightNumberID;
    }

    public int getImageID() {
        return ImageID;
    }

    public void setImageID(int imageID) {
        ImageID = imageID;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public int getImageBitmapWidth() {
        return imageBitmapWidth;
    }

    public void setImageBitmapWidth(int imageBitmapWidth) {
        this.imageBitmapWidth = imageBitmapWidth;
    }

    public int getImageBitmapHeight() {
        return imageBitmapHeight;
    }

    public void setImageBitmapHeight(int imageBitmapHeight) {
        this.imageBitmapHeight = imageBitmapHeight;
    }
}
