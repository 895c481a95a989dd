/*
 * Holds one intro page's title, description and icon name for the intro pager; id can be set but
 * is never read back here.
 */
package com.dravilin.essentialword.Entities;

import java.io.Serializable;

/**
 * One row of tbl_Intro. icon is a file name under assets/icon/.
 */
public class Intro implements Serializable {
    private int id;
    private String title;
    private String description;
    /**
     * This is a bare file name; the screen that loads it adds the assets/icon/ folder.
     */
    private String icon;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
