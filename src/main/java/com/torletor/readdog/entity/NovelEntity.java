/*
 * Plain data holder for one chapter-like record. It keeps ids for the record, its chapter and its
 * novel, a name, a chapter index string, a title, a free flag, a chapter status and a book id,
 * each behind a getter and setter that does no checks. NovelEntityComparator orders these records
 * by the Index field.
 */
package com.torletor.readdog.entity;

public class NovelEntity {

    /**
     * Sort key read by NovelEntityComparator; lower values come first.
     */
    private int    Index;
    private int    Id;
    private int    chapterid;
    private int    novelid;
    private String name;
    private String chapterindex;
    /**
     * Starts as an empty string, unlike name and chapterindex, which stay null until they are set.
     */
    private String title = "";
    private boolean isfree;
    private int chapterstatus;
    private int bookId;

    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
        Index = index;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getChapterid() {
        return chapterid;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    public int getNovelid() {
        return novelid;
    }

    public void setNovelid(int novelid) {
        this.novelid = novelid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChapterindex() {
        return chapterindex;
    }

    public void setChapterindex(String chapterindex) {
        this.chapterindex = chapterindex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isfree() {
        return isfree;
    }

    public void setIsfree(boolean isfree) {
        this.isfree = isfree;
    }

    public int getChapterstatus() {
        return chapterstatus;
    }

    public void setChapterstatus(int chapterstatus) {
        this.chapterstatus = chapterstatus;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }
}
