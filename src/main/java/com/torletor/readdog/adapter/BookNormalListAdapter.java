/*
 * Full book rows (cover, title, author, summary) over a given list, reusing BestsellerAdapter with
 * the adapter_book_item layout.
 */
package com.torletor.readdog.adapter;

import com.torletor.readdog.R;
import com.torletor.readdog.entity.Book;

import java.util.List;

/**
 * 书籍行(封面、书名、作者、简介)
 */
public class BookNormalListAdapter extends BestsellerAdapter<Book> {

    public BookNormalListAdapter(List<Book> data) {
        super(data, R.layout.adapter_book_item);
    }
}
