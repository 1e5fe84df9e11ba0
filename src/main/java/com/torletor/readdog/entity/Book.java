/*
 * Holds the data for one book. Every book adapter here reads its title, author, summary and
 * imgUrl, which bindBook puts on screen, and its id, which opens the details page. BookHistory and
 * BookHot extend it, and BookDetails carries one as its novel. The remaining fields are held with
 * getters and setters only.
 */
package com.torletor.readdog.entity;

public class Book {

    /**
     * Passed to BookDetailsActivity under BOOK_ID when a row is tapped.
     */
    private int    id;
    private String title;
    private String author;
    /**
     * Cover image address handed to PicLoadingUtils.displayImage.
     */
    private String imgUrl;
    private String summary;
    private String className;
    private int    updateStatus;
    private int    readCount;
    private int    words;
    private String tags;
    /**
     * Held as a String, unlike the int counters above it.
     */
    private String isRank;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getWords() {
        return words;
    }

    public void setWords(int words) {
        this.words = words;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getIsRank() {
        return isRank;
    }

    public void setIsRank(String isRank) {
        this.isRank = isRank;
    }
}
