/*
 * Holds a title plus three ints, status, novelid and chapterid, and is the single object that
 * SignEntity keeps in signlist. The ints are primitives, so an unset field reads as 0.
 */
package com.torletor.readdog.entity;

public class SignBookEntity {

    private String title;
    private int    status;
    private int    novelid;
    private int    chapterid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNovelid() {
        return novelid;
    }

    public void setNovelid(int novelid) {
        this.novelid = novelid;
    }

    public int getChapterid() {
        return chapterid;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }
}
