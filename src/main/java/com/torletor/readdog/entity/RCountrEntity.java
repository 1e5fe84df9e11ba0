/*
 * Describes one entry of HomeEntity's RCountrEntity lists, with five int fields (classid, rtype,
 * tp, spanSize, id) and five Strings (name, title, imgUrl, author, summary). Every int reads as 0
 * until it is set, so a 0 cannot be told apart from a missing value. classid and id are separate
 * fields, and nothing in this class links them.
 */
package com.torletor.readdog.entity;

public class RCountrEntity {

    private int    classid;
    private String name;
    private String title;
    private int    rtype;
    private int    tp;
    /**
     * A plain int with no range check; any value, including 0 or a negative one, is stored as
     * given.
     */
    private int    spanSize;
    private int    id;
    private String imgUrl;
    private String author;
    private String summary;

    public int getClassid() {
        return classid;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRtype() {
        return rtype;
    }

    public void setRtype(int rtype) {
        this.rtype = rtype;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
