/*
 * A course module with a name, id, completion flag, hint and skip prices, an alignment value and
 * an ordered list of lessons read by index or as a whole.
 */
package com.zenradex.phototrial.models;

import java.util.ArrayList;
import java.util.List;

public class Module {
    private String Name;
    private int Id;
    /**
     * Starts as an empty list; setLessons replaces it, and passing null there makes getLesson and
     * addLesson throw.
     */
    private List<Lesson> les = new ArrayList<>();
    private boolean isCompleted;
    private int hintPrice;
    private int skipPrice;
    private int alignment;

    /**
     * Throws IndexOutOfBoundsException outside 0 to size minus 1.
     */
    public Lesson getLesson(int index) {
        return les.get(index);
    }

    public void addLesson(Lesson lesson) {
        this.les.add(lesson);
    }

    /**
     * Returns the live list, so changes made through it are seen by this module.
     */
    public List<Lesson> getAllLessons() {
        return this.les;
    }

    public void setLessons(List<Lesson> les) {
        this.les = les;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public int getHintPrice() {
        return hintPrice;
    }

    public void setHintPrice(int hintPrice) {
        this.hintPrice = hintPrice;
    }

    public int getSkipPrice() {
        return skipPrice;
    }

    public void setSkipPrice(int skipPrice) {
        this.skipPrice = skipPrice;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int v) {
        this.alignment = v;
    }

}
