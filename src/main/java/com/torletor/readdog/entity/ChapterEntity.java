/*
 * Plain data holder pairing an integer id with a count that is kept as a String, each reached
 * through a getter and setter.
 */
package com.torletor.readdog.entity;

public class ChapterEntity {

    private int    id;
    private String count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
