/*
 * A dialog using the platform's translucent no-title theme, whose content is a FrameLayout holding
 * a centered ProgressBar; setBackgroundColor fills that layout behind the spinner.
 */
package com.torletor.readdog.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 全屏加载框，中间一个加载圈
 */
public class ProgressDialog extends Dialog {
    private final FrameLayout rootView;

    public ProgressDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        rootView = new FrameLayout(context);
        rootView.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(rootView);
    }

    /**
     * @param colorRes 颜色资源id
     */
    public void setBackgroundColor(int colorRes) {
        // Takes a color resource id, not a color value; it is resolved through the dialog's
        // context.
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }
}
