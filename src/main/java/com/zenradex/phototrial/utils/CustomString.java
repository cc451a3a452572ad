/*
 * A piece of text plus an image flag. ImageValidator builds a list of these when it splits a
 * question, and its consumers branch on isImage. The text is fixed at construction.
 */
package com.zenradex.phototrial.utils;

/**
 * One piece of a question split by ImageValidator: plain text, or the inside of an [img ...] tag
 * when marked as an image. Not an image until setIsImage(true).
 */
public class CustomString {
    private String text;
    /**
     * Starts false, so a new piece is plain text.
     */
    private boolean isImage;

    public CustomString(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setIsImage(boolean isImage) {
        this.isImage = isImage;
    }
}
