/*
 * Mixes three row kinds in the home list by rtype: 3 is a section title TextView, 1 a cover cell,
 * and anything else a full book row, all inflated through CategoryAdapter.holder. Both book kinds
 * share bindBook, so a click opens the item's id.
 */
package com.torletor.readdog.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.adapter.base.BaseQuickAdapter;
import com.torletor.readdog.entity.RCountrEntity;

import java.util.List;

/**
 * 首页：rtype 3 栏目标题，1 封面格，其余整行书籍
 */
public class HomeMultipleItemAdapter extends BaseQuickAdapter<RCountrEntity, RecyclerView.ViewHolder> {

    public HomeMultipleItemAdapter(Context context, List<RCountrEntity> data) {
        super(data);
    }

    @Override
    protected int getDataItemViewType(int position) {
        int rtype = data.get(position).getRtype();
        // Unknown rtypes map to 0 and share the book row layout; for example rtype 2 gives 0,
        // while rtype 1 stays 1.
        return rtype == 3 || rtype == 1 ? rtype : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return CategoryAdapter.holder(parent, viewType == 3 ? R.layout.adapter_home_title_item
                : viewType == 1 ? R.layout.adapter_book_cover_item : R.layout.adapter_book_item);
    }

    @Override
    protected void convert(RecyclerView.ViewHolder holder, RCountrEntity item, int position) {
        // Branches on rtype directly, which agrees with the view type because type 3 only comes
        // from rtype 3.
        if (item.getRtype() == 3) {
            ((TextView) holder.itemView).setText(item.getTitle());
        } else {
            CategoryAdapter.bindBook(holder.itemView, item.getId(), item.getTitle(), item.getAuthor(), item.getSummary(), item.getImgUrl());
        }
    }
}
