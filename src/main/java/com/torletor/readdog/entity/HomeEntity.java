/*
 * Holds the home payload as three lists: one of BannerEntity and two of RCountrEntity. Each setter
 * stores the reference it is given, so a null or shared list passes straight through to its
 * getter. The getter for rCountrList keeps the lowercase r, so it is spelled getrCountrList.
 */
package com.torletor.readdog.entity;

import java.util.List;

/**
 * 首页：轮播图、推荐书籍和栏目（recorcList 的栏目只用 id、rtype、name）
 */
public class HomeEntity {

    private List<BannerEntity>  bannerList;
    private List<RCountrEntity> rCountrList;
    private List<RCountrEntity> recorcList;

    public List<BannerEntity> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerEntity> bannerList) {
        this.bannerList = bannerList;
    }

    public List<RCountrEntity> getrCountrList() {
        return rCountrList;
    }

    public void setrCountrList(List<RCountrEntity> rCountrList) {
        this.rCountrList = rCountrList;
    }

    public List<RCountrEntity> getRecorcList() {
        return recorcList;
    }

    public void setRecorcList(List<RCountrEntity> recorcList) {
        this.recorcList = recorcList;
    }
}
