/*
 * Describes one quiz: an id, a type string, a linked video id, hint and tip text, and VideoD and
 * QuizDate objects.
 */
package com.zenradex.phototrial.models;

public class Quiz {
    private int id;
    private String type;
    /**
     * Held apart from video; nothing here keeps the two in step.
     */
    private String linkedVideoId;
    /**
     * Video and date start as fresh objects, so their getters return non-null values unless a
     * setter passes null.
     */
    private VideoD video = new VideoD();
    private QuizDate date = new QuizDate();
    /**
     * Hint and Tip stay null until set.
     */
    private String Hint;
    private String Tip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLinkedVideoId() {
        return linkedVideoId;
    }

    public void setLinkedVideoId(String linkedVideoId) {
        this.linkedVideoId = linkedVideoId;
    }

    public VideoD getVideo() {
        return video;
    }

    public void setVideo(VideoD video) {
        this.video = video;
    }

    public QuizDate getDate() {
        return date;
    }

    public void setDate(QuizDate date) {
        this.date = date;
    }

    public String getHint() {
        return Hint;
    }

    public void setHint(String hint) {
        this.Hint = hint;
    }

    public String getTip() {
        return Tip;
    }

    public void setTip(String tip) {
        this.Tip = tip;
    }
}
