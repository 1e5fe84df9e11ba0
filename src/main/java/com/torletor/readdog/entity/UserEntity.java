/*
 * Holds a user's userId, username, title, coin and imgurl, each with plain accessors. userId and
 * coin are primitive ints, so a new instance reads as user 0 with 0 coins until the setters run.
 */
package com.torletor.readdog.entity;

public class UserEntity {

    private int    userId;
    private String username;
    private String title;
    private int    coin;
    private String imgurl;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
