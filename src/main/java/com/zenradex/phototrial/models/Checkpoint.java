/*
 * Mutable bean for one quiz's result. It has no constructor logic and no checks, so any value the
 * setters get is kept as is.
 */
package com.zenradex.phototrial.models;

/**
 * One quiz's progress inside a lesson's Statistic. Every field starts 0 or false.
 */
public class Checkpoint {
    private int quizId;
    /**
     * A double, so a score can be fractional.
     */
    private double score;
    private int attempt;
    /**
     * Seconds left on the quiz timer when it was answered.
     */
    private int time;
    /**
     * Starts false. setPushed is the only way to change it.
     */
    private boolean isPushed;

    public int getQuizId() {
        return quizId;
    }

    public void setQuizId(int quizId) {
        this.quizId = quizId;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getAttempt() {
        return attempt;
    }

    public void setAttempt(int attempt) {
        this.attempt = attempt;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isPushed() {
        return isPushed;
    }

    public void setPushed(boolean pushed) {
        isPushed = pushed;
    }
}
