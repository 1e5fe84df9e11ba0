/*
 * One category tag: id -2 marks a group label in CategoryTagAdapter, and focus records which tag
 * is selected, set by that adapter when a tag is tapped.
 */
package com.torletor.readdog.entity;

public class BookCategory {

    private int     id;
    private String  name;
    private boolean focus;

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

    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }
}
