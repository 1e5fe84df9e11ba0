package com.torletor.readdog.adapter;

import com.torletor.readdog.entity.BookHistory;

/**
 * 书架封面格
 */
public class BookShelfAdapter extends BestsellerAdapter<BookHistory> {
}
