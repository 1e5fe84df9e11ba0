/*
 * A ViewPager that, once startAutoScroll is called, moves forward one page every four seconds on
 * the main thread and wraps from the last page to the first. The posted task is removed when the
 * view leaves the window and posted again when it returns, as long as auto-scroll was started.
 */
package com.torletor.readdog.widget.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动翻页的ViewPager，最后一页之后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {
    private static final long INTERVAL = 4000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoScroll;
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Skipped while there is no adapter or no page, but the task still reposts itself, so
            // paging begins once pages exist. For example, with 3 pages, item 2 goes to (2 + 1) %
            // 3 = 0.
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing the task first prevents two chains of it from running when this is called
        // twice.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
