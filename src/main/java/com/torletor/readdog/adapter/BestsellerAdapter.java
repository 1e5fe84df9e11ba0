/*
 * Adapts books into a grid or list: rows are inflated from a layout chosen at construction and
 * filled through CategoryAdapter's shared holder and bindBook helpers. The public constructor uses
 * the cover cell layout with an empty list, and subclasses pass their own list and row layout.
 */
package com.torletor.readdog.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.torletor.readdog.R;
import com.torletor.readdog.adapter.base.BaseQuickAdapter;
import com.torletor.readdog.entity.Book;

import java.util.List;

/**
 * 书籍封面格(畅销、猜你喜欢)，子类可换行布局
 */
public class BestsellerAdapter<T extends Book> extends BaseQuickAdapter<T, RecyclerView.ViewHolder> {
    private final int layoutId;

    public BestsellerAdapter() {
        this(null, R.layout.adapter_book_cover_item);
    }

    protected BestsellerAdapter(List<T> data, int layoutId) {
        super(data);
        this.layoutId = layoutId;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every data row uses the same layout.
        return CategoryAdapter.holder(parent, layoutId);
    }

    @Override
    protected void convert(RecyclerView.ViewHolder holder, T item, int position) {
        CategoryAdapter.bindBook(holder.itemView, item.getId(), item.getTitle(), item.getAuthor(), item.getSummary(), item.getImgUrl());
    }
}
