/*
 * Holds one lesson's name, word count text, progress and level state, read and written through
 * plain getters and setters with no checks. It must stay Serializable and keep its field names,
 * because HomeActivityTest stores it with Gson and reads it back from an intent extra.
 */
package com.dravilin.essentialword.Entities;

import java.io.Serializable;

/**
 * One row of tbl_Lesson. Travels in intents and fragment arguments, and is stored as Gson JSON.
 */
public class Lesson implements Serializable {
    private int id;
    private String name;
    private int progress;
    /**
     * The count is held as text rather than a number, so any caller that needs arithmetic must
     * parse it itself.
     */
    private String count;
    private int currentLevelId;
    private int learned;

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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getCurrentLevelId() {
        return currentLevelId;
    }

    public void setCurrentLevelId(int currentLevelId) {
        this.currentLevelId = currentLevelId;
    }

    public int getLearned() {
        return learned;
    }

    public void setLearned(int learned) {
        this.learned = learned;
    }
}
