/*
 * Builds a title bar in code: a back arrow on the left that finishes the hosting activity, a
 * centered title taken from the layout's android:text, and a right-hand icon hidden until
 * setRightImageView supplies one. The bar is white, and each item is 48dp tall. Top padding equal
 * to the status bar height pushes this content below the status bar.
 */
package com.torletor.readdog.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.readdog.activity.MainActivity;
import com.torletor.readdog.utils.AppUtils;
import com.torletor.readdog.utils.DensityUtils;

/**
 * 标题栏：返回、居中标题(可用android:text设置)、右侧图标。状态栏透明，标题栏让出状态栏高度
 */
public class TitleBarView extends RelativeLayout {
    private final TextView titleView;
    private final ImageView rightImageView;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int barHeight = DensityUtils.dp2px(48, context);
        setBackgroundColor(Color.WHITE);
        setPadding(0, AppUtils.getStatusHeight(context), 0, 0);

        TextView backView = new TextView(context);
        backView.setText("<");
        backView.setTextColor(Color.BLACK);
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        backView.setGravity(Gravity.CENTER);
        // The context must be an Activity, or the cast in onClick throws.
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        // 首页各标签页没有可返回的页面
        backView.setVisibility(context instanceof MainActivity ? GONE : VISIBLE);
        // A fixed 48dp square on the left; the title is centered on the whole bar, not in the
        // space between the items.
        addView(backView, new LayoutParams(barHeight, barHeight));

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        // Reads android:text from the layout attributes; when the attribute is absent, getText
        // returns null and the title shows empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(a.getText(0));
        // Recycled at once, because TypedArray instances are pooled.
        a.recycle();
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        titleParams.addRule(CENTER_HORIZONTAL);
        addView(titleView, titleParams);

        rightImageView = new ImageView(context);
        int padding = DensityUtils.dp2px(12, context);
        rightImageView.setPadding(padding, padding, padding, padding);
        // Hidden until setRightImageView gives it an image and a click listener.
        rightImageView.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(barHeight, barHeight);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightImageView, rightParams);
    }

    public void setTitleBarTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Calling this again replaces both the image and the listener, and the icon stays visible.
     */
    public void setRightImageView(int resId, OnClickListener listener) {
        rightImageView.setImageResource(resId);
        rightImageView.setOnClickListener(listener);
        rightImageView.setVisibility(VISIBLE);
    }
}
