/*
 * Base ListView adapter holding a context and a list that is never null; subclasses write getView
 * and may override onClick, which is empty here so any subclass can be passed as a click listener.
 */
package com.torletor.readdog.adapter.base;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView适配器基类，子类实现getView
 */
public abstract class SimpleAdapter<T> extends BaseAdapter implements View.OnClickListener {
    protected Context context;
    protected List<T> data;

    public SimpleAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public void setData(List<T> data) {
        // Replaces the list reference, not its contents; null becomes an empty list.
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(List<T> newData) {
        // Null is ignored, while an empty list still triggers a redraw.
        if (newData == null) return;
        data.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay fixed when data changes.
        return position;
    }

    @Override
    public void onClick(View v) {
    }
}
