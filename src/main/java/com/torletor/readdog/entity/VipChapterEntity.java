/*
 * Wraps a single int, currentId, which reads as 0 until it is set.
 */
package com.torletor.readdog.entity;

public class VipChapterEntity {

    private int currentId;

    public int getCurrentId() {
        return currentId;
    }

    public void setCurrentId(int currentId) {
        this.currentId = currentId;
    }
}
