/*
 * Bean for one tile of the similar courses page. Nothing checks the size against the two tile
 * kinds, and the store id is stored as given.
 */
package com.zenradex.phototrial.models;

/**
 * One tile of the similar courses page. Size 2 is the big tile; the store id is appended to the
 * market URL.
 */
public class SimilarCourses {
    private String storeID;
    /**
     * Starts 0, which is not the big tile.
     */
    private int size;
    private String iconUrl;

    public String getStoreID() {
        return storeID;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
