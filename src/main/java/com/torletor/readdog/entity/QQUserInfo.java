/*
 * Holds profile fields for a QQ login: nickname, gender, province, city, figureurl_qq_2 and openid
 * as Strings, plus an int ret. The accessors keep the underscored spelling of figureurl_qq_2 in
 * their names.
 */
package com.torletor.readdog.entity;

public class QQUserInfo {

    private String nickname;
    private String gender;
    private String province;
    private String city;
    private String figureurl_qq_2;
    private String openid;
    /**
     * A primitive int that reads as 0 until it is set, so an unset value cannot be told apart from
     * an explicit 0.
     */
    private int    ret;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }

    public void setFigureurl_qq_2(String figureurl_qq_2) {
        this.figureurl_qq_2 = figureurl_qq_2;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
