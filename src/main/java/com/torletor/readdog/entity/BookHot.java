/*
 * A Book with ranking extras for HotAdapter: index is the rank number shown, and showHeader
 * decides whether headTitle appears above the row.
 */
package com.torletor.readdog.entity;

public class BookHot extends Book {

    private int     index;
    private String  headTitle;
    private boolean showHeader;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }
}
