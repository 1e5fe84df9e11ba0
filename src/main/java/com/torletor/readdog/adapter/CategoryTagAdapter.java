/*
 * Shows category filter tags and keeps a single selection. Items with id -2 are group labels,
 * drawn bold and not clickable; any other tag that is tapped becomes the only focused item in the
 * whole data list. Focus is stored on the BookCategory objects themselves, so the highlight
 * survives rebinds, and the optional TagOnClickListener is told after the list is redrawn.
 */
package com.torletor.readdog.adapter;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.adapter.base.BaseQuickAdapter;
import com.torletor.readdog.entity.BookCategory;

/**
 * 分类筛选标签：一行一组，首个(id -2)为组名，选中项高亮
 */
public class CategoryTagAdapter extends BaseQuickAdapter<BookCategory, RecyclerView.ViewHolder> {
    private TagOnClickListener tagOnClickListener;

    public interface TagOnClickListener {
        void onClick(View view, BookCategory bookCategory);
    }

    public void setTagOnClickListener(TagOnClickListener tagOnClickListener) {
        this.tagOnClickListener = tagOnClickListener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return CategoryAdapter.holder(parent, R.layout.adapter_category_tag_item);
    }

    @Override
    protected void convert(RecyclerView.ViewHolder holder, final BookCategory item, int position) {
        TextView textView = (TextView) holder.itemView;
        boolean label = item.getId() == -2;
        textView.setText(item.getName());
        textView.setTypeface(null, label ? Typeface.BOLD : Typeface.NORMAL);
        // Focused tags invert to white text on theme blue; all others are black on white.
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), item.isFocus() ? R.color.white : R.color.black));
        textView.setBackgroundColor(ContextCompat.getColor(textView.getContext(), item.isFocus() ? R.color.theme_blue : R.color.white));
        textView.setOnClickListener(label ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears focus across every group, not only the tapped row; the identity
                // comparison means an equal but distinct object is not selected.
                for (BookCategory category : data) {
                    category.setFocus(category == item);
                }
                // A full redraw is used because the old and new focused items can be anywhere in
                // the list.
                notifyDataSetChanged();
                if (tagOnClickListener != null) {
                    tagOnClickListener.onClick(view, item);
                }
            }
        });
        textView.setClickable(!label); // setOnClickListener(null) 也会设为可点击，须在其后
    }
}
