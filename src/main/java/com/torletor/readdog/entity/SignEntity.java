/*
 * Groups one SignBookEntity with two lists of Book. Although its name sounds plural, signlist
 * holds one object and not a list. The setters store references unchanged, so null lists pass
 * through to the getters.
 */
package com.torletor.readdog.entity;

import java.util.List;

public class SignEntity {

    private SignBookEntity signlist;
    private List<Book>     recommenlist;
    private List<Book>     bayList;

    public SignBookEntity getSignlist() {
        return signlist;
    }

    public void setSignlist(SignBookEntity signlist) {
        this.signlist = signlist;
    }

    public List<Book> getRecommenlist() {
        return recommenlist;
    }

    public void setRecommenlist(List<Book> recommenlist) {
        this.recommenlist = recommenlist;
    }

    public List<Book> getBayList() {
        return bayList;
    }

    public void setBayList(List<Book> bayList) {
        this.bayList = bayList;
    }
}
