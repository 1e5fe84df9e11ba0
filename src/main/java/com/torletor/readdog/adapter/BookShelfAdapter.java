package com.torletor.readdog.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.torletor.readdog.R;
import com.torletor.readdog.adapter.base.BaseQuickAdapter;
import com.torletor.readdog.entity.BookHistory;

/**
 * 书架封面格
 */
public class BookShelfAdapter extends BaseQuickAdapter<BookHistory, RecyclerView.ViewHolder> {

    @Override
    protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return CategoryAdapter.holder(parent, R.layout.adapter_book_cover_item);
    }

    @Override
    protected void convert(RecyclerView.ViewHolder holder, BookHistory item, int position) {
        CategoryAdapter.bindBook(holder.itemView, item.getId(), item.getTitle(), null, null, item.getImgUrl());
    }
}
