package com.torletor.readdog.entity;

import java.util.Comparator;

public class NovelEntityComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        NovelEntity p1 = (NovelEntity) lhs;
        NovelEntity p2 = (NovelEntity) rhs;
        return p1.getIndex() - p2.getIndex();
    }
}
