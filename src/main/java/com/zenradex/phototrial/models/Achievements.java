/*
 * Bean for one achievement of the profile. It is filled by its setters, and ProfilePage writes it
 * to a parcel and reads it back field by field. Every field starts at 0, null or false.
 */
package com.zenradex.phototrial.models;

/**
 * One achievement of the GetProfile reply. The icon is a URL and the color a "#RRGGBB" string.
 */
public class Achievements {
    private int id;
    private String title;
    private int points;
    private String description;
    /**
     * Starts false. ProfilePage parcels it as 1 or 0.
     */
    private boolean unlocked;
    private String icon;
    /**
     * Handed to Color.parseColor where it is drawn, so it must be a format that method accepts.
     */
    private String color;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
