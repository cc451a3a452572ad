/*
 * One lesson of a module. It holds its server fields, its quizzes in insertion order, and display
 * state that is worked out from progress. The quiz list is created with the object and only grows
 * through addQuiz, and getQuiz and getAllQuizzes read that same list. Nothing here keeps type, the
 * flags or the index fields in step with each other.
 */
package com.zenradex.phototrial.models;

import java.util.ArrayList;
import java.util.List;

public class Lesson {
    /**
     * The server id. It is kept apart from the position fields below.
     */
    private int id;
    private String name;
    /**
     * "0" for a video lesson, "1" for a quiz lesson.
     */
    private String type;
    /**
     * Stored as given. Nothing here ties it to type.
     */
    private String video;
    /**
     * Set from outside, like the four state flags below it. None of these flags is derived from
     * another here.
     */
    private boolean locked;
    /**
     * Starts empty so addQuiz works at once.
     */
    private List<Quiz> quizzes = new ArrayList<>();
    /**
     * State flags filled from the progress by CoursePageActivity; all start false.
     */
    private boolean isAllowed;
    private boolean isCurrent;
    private boolean isFinished;
    private boolean isStarted;
    /**
     * Positions set by CoursePageActivity and ListAdapter, not server ids.
     */
    private String index;
    private int lessonIndex;
    private int moduleIndex;
    /**
     * A position in this lesson's quiz list. getQuiz with a value outside the list throws.
     */
    private int quizIndex;
    /**
     * Starts at 0.0 and only setPercent changes it.
     */
    private double percent;
    private double score;
    /**
     * Total clip time of a video lesson, already formatted, for example "02:05".
     */
    private String videoTime;

    /**
     * Throws IndexOutOfBoundsException for an index outside 0..size-1.
     */
    public Quiz getQuiz(int index) {
        return quizzes.get(index);
    }

    public void addQuiz(Quiz quiz) {
        // Duplicates are kept, since the list is a plain ArrayList.
        this.quizzes.add(quiz);
    }

    /**
     * Returns the live list; changes by callers alter this lesson.
     */
    public List<Quiz> getAllQuizzes() {
        return this.quizzes;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean getIsAllowed() {
        return isAllowed;
    }

    public void setIsAllowed(boolean isAllowed) {
        this.isAllowed = isAllowed;
    }

    public boolean getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public boolean getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public boolean getIsStarted() {
        return isStarted;
    }

    public void setIsStarted(boolean isStarted) {
        this.isStarted = isStarted;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public int getLessonIndex() {
        return lessonIndex;
    }

    public void setLessonIndex(int lessonIndex) {
        this.lessonIndex = lessonIndex;
    }

    public int getModuleIndex() {
        return moduleIndex;
    }

    public void setModuleIndex(int moduleIndex) {
        this.moduleIndex = moduleIndex;
    }

    public int getQuizIndex() {
        return quizIndex;
    }

    public void setQuizIndex(int quizIndex) {
        this.quizIndex = quizIndex;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }
}
