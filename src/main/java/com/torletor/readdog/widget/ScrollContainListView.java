/*
 * A ListView measured tall enough to show all its rows, for use inside a scrolling parent.
 */
package com.torletor.readdog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行的ListView(嵌在可滚动的布局中)
 */
public class ScrollContainListView extends ListView {

    public ScrollContainListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec can hold (30 bits) makes ListView measure
        // every row, instead of stopping at the parent's height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
