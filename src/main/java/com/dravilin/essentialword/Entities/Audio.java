package com.dravilin.essentialword.Entities;

import java.io.Serializable;

/**
 * One row of tbl_Audio. path is the file name under Statistics.ROOT and under url_audio.
 */
public class Audio implements Serializable {
    private int id;
    private int wordId;
    private String path;

    public void setId(int id) {
        this.id = id;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
