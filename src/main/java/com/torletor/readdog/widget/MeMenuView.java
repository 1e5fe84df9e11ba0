/*
 * A plain TextView subclass that adds no behavior, so layouts can refer to it by name.
 */
package com.torletor.readdog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * "我的"页的菜单行，文字由android:text给出
 */
public class MeMenuView extends TextView {

    public MeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
