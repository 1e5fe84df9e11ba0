/*
 * Ranking list rows: each BookHot shows its rank number and book data through bindBook, and rows
 * flagged showHeader also show the ranking's head title above them.
 */
package com.torletor.readdog.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.adapter.base.BaseQuickAdapter;
import com.torletor.readdog.entity.BookHot;

/**
 * 排行榜：名次，榜首行带榜单标题
 */
public class HotAdapter extends BaseQuickAdapter<BookHot, RecyclerView.ViewHolder> {

    @Override
    protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return CategoryAdapter.holder(parent, R.layout.adapter_hot_item);
    }

    @Override
    protected void convert(RecyclerView.ViewHolder holder, BookHot item, int position) {
        TextView headTitle = (TextView) holder.itemView.findViewById(R.id.headTitle);
        // Visibility is set on every bind so a recycled header row does not keep its title when
        // reused for a plain row.
        headTitle.setVisibility(item.isShowHeader() ? View.VISIBLE : View.GONE);
        headTitle.setText(item.getHeadTitle());
        ((TextView) holder.itemView.findViewById(R.id.bookIndex)).setText(String.valueOf(item.getIndex()));
        CategoryAdapter.bindBook(holder.itemView, item.getId(), item.getTitle(), item.getAuthor(), item.getSummary(), item.getImgUrl());
    }
}
