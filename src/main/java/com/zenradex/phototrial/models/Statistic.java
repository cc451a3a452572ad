/*
 * Records one lesson's result: current and best score, started and completed flags, an attempt
 * count, a checkpoint id, a list of checkpoints and a pushed flag.
 */
package com.zenradex.phototrial.models;

import java.util.ArrayList;
import java.util.List;

public class Statistic {
    private double score;
    /**
     * Stored as given; nothing here compares it with score.
     */
    private double bestScore;
    private int lessonId;
    /**
     * These Booleans are boxed and start null, so unboxing them before a setter runs throws
     * NullPointerException.
     */
    private Boolean isStarted;
    private Boolean isCompleted;
    private List<Checkpoint> checkpoints;
    private int attempt;
    private int checkpointId;
    private boolean isPushed;

    public Statistic() {
        // A new statistic starts marked pushed, with an empty checkpoint list; its numbers start
        // at 0.
        this.setPushed(true);
        this.setCheckpoints(new ArrayList<Checkpoint>());
    }

    public void addCheckpoint(Checkpoint checkpoint) {
        this.checkpoints.add(checkpoint);
    }

    /**
     * Takes a position in the list, not a checkpoint id, and throws outside its bounds.
     */
    public Checkpoint getCheckpoint(int index) {
        return this.checkpoints.get(index);
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lId) {
        this.lessonId = lId;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getBestScore() {
        return bestScore;
    }

    public void setBestScore(double bestScore) {
        this.bestScore = bestScore;
    }

    public Boolean getIsStarted() {
        return isStarted;
    }

    public void setIsStarted(Boolean isStarted) {
        this.isStarted = isStarted;
    }

    public int getAttempt() {
        return attempt;
    }

    public void setAttempt(int attempt) {
        this.attempt = attempt;
    }

    public Boolean getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(Boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public int getCheckpointId() {
        return checkpointId;
    }

    public void setCheckpointId(int checkpointId) {
        this.checkpointId = checkpointId;
    }

    /**
     * Returns the stored list itself, so additions made through it show up in getCheckpoint.
     */
    public List<Checkpoint> getAllCheckpoints() {
        return this.checkpoints;
    }

    public void setCheckpoints(List<Checkpoint> ch) {
        this.checkpoints = ch;
    }

    public boolean isPushed() {
        return isPushed;
    }

    public void setPushed(boolean pushed) {
        isPushed = pushed;
    }
}
