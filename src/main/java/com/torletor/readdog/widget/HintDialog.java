/*
 * Builds a titleless dialog in code: a white vertical layout with a centered black message and a
 * tappable text button below it. The button's text color comes from a static value shared by every
 * instance, so setTheme affects dialogs built after it is called.
 */
package com.torletor.readdog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletor.readdog.utils.DensityUtils;

/**
 * 提示对话框：一条消息和一个按钮
 */
public class HintDialog {
    private static int themeColor = Color.BLUE;
    private final Context context;

    public HintDialog(Context context) {
        this.context = context;
    }

    /**
     * 按钮文字颜色
     */
    public static void setTheme(int color) {
        themeColor = color;
    }

    /**
     * Returns the dialog without showing it, so the caller must call show().
     */
    public Dialog setSingleDialogView(String message, String button, final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DensityUtils.dp2px(16, context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // The 260dp minimum width stops a short message from making a narrow dialog.
        layout.setMinimumWidth(DensityUtils.dp2px(260, context));

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.BLACK);
        // The message gets 32dp of vertical padding, against 16dp on all sides of the button.
        messageView.setPadding(padding, padding * 2, padding, padding * 2);
        messageView.setGravity(Gravity.CENTER);
        layout.addView(messageView);

        TextView buttonView = new TextView(context);
        buttonView.setText(button);
        buttonView.setTextColor(themeColor);
        buttonView.setPadding(padding, padding, padding, padding);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs; with a null listener the tap only closes the
                // dialog.
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
        layout.addView(buttonView);
        dialog.setContentView(layout);
        return dialog;
    }
}
