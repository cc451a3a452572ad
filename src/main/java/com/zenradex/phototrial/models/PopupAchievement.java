/*
 * Bean for one popup achievement. PopupAchievementsUtils queues it and shows it. The title,
 * description, icon and color fill the popup, and the id travels to the achievements page when the
 * popup is tapped.
 */
package com.zenradex.phototrial.models;

/**
 * An achievement newly earned, from the PushProgress reply. The icon is a URL and the color a
 * "#RRGGBB" string.
 */
public class PopupAchievement {
    private int id;
    private String title;
    private String description;
    /**
     * Starts 0. setBonusPoints is the only way it changes.
     */
    private int bonusPoints;
    private String icon;
    /**
     * Passed to Color.parseColor, so a string that method cannot read throws while the popup is
     * being built.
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBonusPoints(int bonusPoints) {
        this.bonusPoints = bonusPoints;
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
