/*
 * Orders NovelEntity objects ascending by Index, using the difference of the two values.
 */
package com.torletor.readdog.entity;

import java.util.Comparator;

public class NovelEntityComparator implements Comparator<NovelEntity> {

    @Override
    public int compare(NovelEntity lhs, NovelEntity rhs) {
        return lhs.getIndex() - rhs.getIndex();
    }
}
