/*
 * Holds one memorisation sentence pair. id and wordId can be set but have no getters, so only the
 * English and Persian texts are read back.
 */
package com.dravilin.essentialword.Entities;

import java.io.Serializable;

/**
 * One row of tbl_Mem: an English sentence with its Persian translation.
 */
public class Mem implements Serializable {
    private int id;
    private int wordId;
    private String english;
    private String persian;

    public void setId(int id) {
        this.id = id;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getPersian() {
        return persian;
    }

    public void setPersian(String persian) {
        this.persian = persian;
    }
}
