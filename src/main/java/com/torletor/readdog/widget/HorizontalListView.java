/*
 * Shows every adapter item side by side in a horizontally scrolling LinearLayout, with no view
 * recycling. setAdapter, and any change or invalidation the adapter reports, clear the row and
 * build all items again through fill.
 */
package com.torletor.readdog.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滚动的一行，条目来自adapter，数据变化时重建
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout container;
    private ListAdapter adapter;
    /**
     * A single observer follows the current adapter; setAdapter unregisters it from the old
     * adapter, so changes there no longer refill the row.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        // The adapter must not be null here.
        adapter.registerDataSetObserver(observer);
        fill();
    }

    private void fill() {
        container.removeAllViews();
        // Each item gets a new view, because no convertView is passed, so every data change
        // rebuilds the whole row.
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, container));
        }
    }
}
