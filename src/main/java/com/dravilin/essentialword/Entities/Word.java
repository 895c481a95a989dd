/*
 * Holds one word's text, meaning, type, synonyms, pronunciation and learning state, passed between
 * screens as a Serializable extra under the key "word". The flags isIgnored, isSeen and isLiked
 * are ints, and the tests use 1 for set and 0 for clear. levelId, definition and isIgnored have
 * setters only, so nothing shown reads them back from this object.
 */
package com.dravilin.essentialword.Entities;

import java.io.Serializable;

/**
 * One row of tbl_Word. Travels in intents and fragment arguments.
 */
public class Word implements Serializable {
    private int id;
    private int lessonId;
    private int levelId;
    private String word;
    private String meaning;
    /**
     * The tests fill this with a bracketed, quoted list such as ['n', 'adv'], which LearnActivity
     * spells out as "noun,adverb".
     */
    private String type;
    private String definition;
    /**
     * Stored in the same bracketed list form as type; LearnActivityTest expects the word itself to
     * be dropped from it and at most two entries shown.
     */
    private String synonym;
    private String pronunciation;
    private int testDeadline;
    private int isIgnored;
    private int isSeen;
    /**
     * HomeActivityTest sets this to 5 in the database to make words count as learned on the home
     * screen.
     */
    private int progress;
    /**
     * LikeActivity lists the words whose value here is 1, and LearnActivity returns the word with
     * this value changed after a tap on the like icon.
     */
    private int isLiked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getSynonym() {
        return synonym;
    }

    public void setSynonym(String synonym) {
        this.synonym = synonym;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public int getTestDeadline() {
        return testDeadline;
    }

    public void setTestDeadline(int testDeadline) {
        this.testDeadline = testDeadline;
    }

    public void setIsIgnored(int isIgnored) {
        this.isIgnored = isIgnored;
    }

    public int getIsSeen() {
        return isSeen;
    }

    public void setIsSeen(int isSeen) {
        this.isSeen = isSeen;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }
}
