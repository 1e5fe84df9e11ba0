/*
 * One home banner: HomeBannerAdapter loads imgUrl into a page and, on a tap, opens the book whose
 * id is id; title is stored alongside.
 */
package com.torletor.readdog.entity;

public class BannerEntity {

    private int    id;
    private String imgUrl;
    private String title;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
