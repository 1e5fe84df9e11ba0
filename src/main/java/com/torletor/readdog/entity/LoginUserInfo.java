/*
 * Collects a logged-in user's profile in ten String fields, among them openid and unionid, each
 * with a plain getter and setter. Every value is stored as text, including sex and years, so a
 * numeric value has to be turned into a String before it is set. No field is checked, so a null or
 * empty value is stored as given.
 */
package com.torletor.readdog.entity;

public class LoginUserInfo {

    private String logins;
    private String nickname;
    /**
     * Kept as a String, while WeiXinUserInfo holds sex as an int and QQUserInfo holds gender as a
     * String, so copying between them needs a conversion.
     */
    private String sex;
    private String city;
    private String province;
    private String country;
    private String imgUrl;
    private String years;
    private String openid;
    private String unionid;

    public String getLogins() {
        return logins;
    }

    public void setLogins(String logins) {
        this.logins = logins;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getYears() {
        return years;
    }

    public void setYears(String years) {
        this.years = years;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
