/*
 * Shows book rows for lists that start empty, and holds static helpers shared by the other book
 * adapters. holder inflates a layout into a bare ViewHolder, and bindBook fills title and cover,
 * and author and summary when present, and makes the row open the book. openBook starts
 * BookDetailsActivity for an id.
 */
package com.torletor.readdog.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.activity.BookDetailsActivity;
import com.torletor.readdog.entity.Book;
import com.torletor.readdog.utils.PicLoadingUtils;

/**
 * 书籍列表(分类、搜索)
 */
public class CategoryAdapter extends BestsellerAdapter<Book> {

    public CategoryAdapter() {
        super(null, R.layout.adapter_book_item);
    }

    static RecyclerView.ViewHolder holder(ViewGroup parent, int layoutId) {
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract; passing
        // false leaves attaching the view to the RecyclerView.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false)) {
        };
    }

    /**
     * 绑定书籍行或封面(无作者、简介的控件时跳过)，点击进入详情
     */
    static void bindBook(View view, final int bookId, String title, String author, String summary, String imgUrl) {
        ((TextView) view.findViewById(R.id.bookName)).setText(title);
        // Cover cells have no bookAuthor view; any layout that has bookAuthor must also have
        // bookSummary.
        if (view.findViewById(R.id.bookAuthor) != null) {
            ((TextView) view.findViewById(R.id.bookAuthor)).setText(author);
            ((TextView) view.findViewById(R.id.bookSummary)).setText(summary);
        }
        PicLoadingUtils.displayImage(imgUrl, (ImageView) view.findViewById(R.id.bookCover));
        // A new listener is set on every bind, replacing the one from the row's previous book, so
        // recycled rows open the right id.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook(v, bookId);
            }
        });
    }

    static void openBook(View v, int bookId) {
        Intent intent = new Intent(v.getContext(), BookDetailsActivity.class);
        intent.putExtra(BookDetailsActivity.BOOK_ID, bookId);
        v.getContext().startActivity(intent);
    }
}
