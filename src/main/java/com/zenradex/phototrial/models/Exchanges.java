/*
 * Mutable bean for one points exchange tied to a quiz. It has no checks, so an action other than 1
 * or 2 is stored without complaint.
 */
package com.zenradex.phototrial.models;

/**
 * Points spent on a quiz: action 1 is a hint, action 2 an unlock. Every field starts 0 or false.
 */
public class Exchanges {
    private int quizId;
    private int action;
    private int point;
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

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public boolean isPushed() {
        return isPushed;
    }

    public void setPushed(boolean pushed) {
        isPushed = pushed;
    }
}
