/*
 * Holds the data behind an achievement popup: int arrays for lessons, quizzes and exchanges, a
 * point count, a user-affected flag and a list of achievements.
 */
package com.zenradex.phototrial.models;

import java.util.List;

public class PopupAchievementObject {
    /**
     * The arrays and the list start null until set.
     */
    private int[] lessons;
    private int[] quizzes;
    private int[] exchanges;
    private int points;
    private boolean isUserAffected;
    /**
     * Null until setAchievements is called.
     */
    private List<PopupAchievement> achievements;

    /**
     * Returns the same array, not a copy, so writes into it change this object.
     */
    public int[] getLessons() {
        return lessons;
    }

    public void setLessons(int[] lessons) {
        this.lessons = lessons;
    }

    public int[] getQuizzes() {
        return quizzes;
    }

    public void setQuizzes(int[] quizzes) {
        this.quizzes = quizzes;
    }

    public int[] getExchanges() {
        return exchanges;
    }

    public void setExchanges(int[] exchanges) {
        this.exchanges = exchanges;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public boolean isUserAffected() {
        return isUserAffected;
    }

    public void setUserAffected(boolean userAffected) {
        this.isUserAffected = userAffected;
    }

    public List<PopupAchievement> getAchievements() {
        return achievements;
    }

    public void setAchievements(List<PopupAchievement> achievements) {
        this.achievements = achievements;
    }
}
