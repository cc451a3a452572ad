/*
 * One quiz's content. The question and time are set through setters, and the answers list is
 * created with the object. Answers only grow through addAnswer, in arrival order, so their
 * positions in getAnswer match the order they were added.
 */
package com.zenradex.phototrial.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A quiz's question text, its time limit in seconds and its answers in server order.
 */
public class QuizDate {
    private String question;
    /**
     * Starts 0 until setTime. The value is in seconds.
     */
    private int time;
    /**
     * Starts empty so addAnswer works at once.
     */
    private List<Answer> answers = new ArrayList<>();

    /**
     * Throws IndexOutOfBoundsException for an index outside 0..size-1.
     */
    public Answer getAnswer(int index) {
        return answers.get(index);
    }

    public void addAnswer(Answer answer) {
        // Duplicates are kept, since the list is a plain ArrayList.
        this.answers.add(answer);
    }

    /**
     * Returns the live list; changes by callers alter this quiz.
     */
    public List<Answer> getAllAnswers() {
        return this.answers;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
