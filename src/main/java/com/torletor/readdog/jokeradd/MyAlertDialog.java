/*
 * Dialog with a title, a message and up to two buttons, built from the dialog_alert layout.
 * Builder gathers text and listeners, then build creates the dialog, whose constructor inflates
 * the views, fills them in and decides which buttons and the divider show. The content view and
 * the cancelable flag are applied only later in onCreate, when the dialog is first shown. A click
 * on either button dismisses the dialog first and then calls that button's listener, if it has
 * one.
 */
package com.torletor.readdog.jokeradd;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torletor.readdog.R;

/**
 * 封装的Dialog
 */
public class MyAlertDialog extends Dialog implements View.OnClickListener {
    Context context;
    /**
     * Copied from the Builder in build and applied in onCreate. It defaults to false, so back
     * presses and outside touches do not close the dialog unless setCancelable(true) was called.
     */
    boolean cancelable;
    View rootView;
    TextView titleTv;
    TextView messageTv;
    TextView okBtn;
    TextView cancelBtn;
    View lineV;
    View.OnClickListener okListener;
    View.OnClickListener cancelListener;
    View.OnClickListener closeBtnListener;

    /**
     * 构造器
     *
     * @param context
     */
    public MyAlertDialog(Context context) {
        super(context, R.style.MyAlert_dialog);
        this.context = context;
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Inflated with no parent, so the root layout params from the XML are not applied; the
        // view is attached in onCreate.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null, false);
        titleTv = (TextView) rootView.findViewById(R.id.tv_dialog_title);
        messageTv = (TextView) rootView.findViewById(R.id.tv_dialog_message);
        okBtn = (TextView) rootView.findViewById(R.id.tv_dialog_ok);
        cancelBtn = (TextView) rootView.findViewById(R.id.tv_dialog_cancel);
        lineV = rootView.findViewById(R.id.v_dialog_btnLine);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the first show, after build has copied cancelable in, so the Builder's value
        // takes effect.
        setCancelable(cancelable);
        setContentView(rootView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_ok:
                // Dismissing before the callback lets a listener open a new dialog, as JokerShow's
                // first prompt does, without this one staying on screen.
                dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
                break;
            case R.id.tv_dialog_cancel:
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builder 构造器
     */
    public static class Builder {
        Context context;
        boolean cancelable;
        String title, message;
        int headImg;
        String okStr, cancelStr;
        View.OnClickListener okListener;
        View.OnClickListener cancelListener;
        View.OnClickListener closeBtnListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setHeadImg(int headImg) {
            this.headImg = headImg;
            return this;
        }

        public Builder setOkBtn(String okStr, View.OnClickListener okListener) {
            this.okStr = okStr;
            this.okListener = okListener;
            return this;
        }

        public Builder setCancelBtn(String cancelStr, View.OnClickListener cancelListener) {
            this.cancelStr = cancelStr;
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCloseListener(View.OnClickListener listener) {
            this.closeBtnListener = listener;
            return this;
        }

        public MyAlertDialog build() {
            MyAlertDialog alertDialog = new MyAlertDialog(context);
            if (!TextUtils.isEmpty(title)) {
                alertDialog.titleTv.setText(title);
            }
            if (!TextUtils.isEmpty(message)) {
                alertDialog.messageTv.setText(message);
            }
            // A button is made visible when it has a label or a listener; with only a listener it
            // keeps the layout's default text.
            if (!TextUtils.isEmpty(okStr) || okListener != null) {
                alertDialog.okBtn.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(okStr)) {
                alertDialog.okBtn.setText(okStr);
            }
            alertDialog.okListener = okListener;
            if (!TextUtils.isEmpty(cancelStr) || cancelListener != null) {
                alertDialog.cancelBtn.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(cancelStr)) {
                alertDialog.cancelBtn.setText(cancelStr);
            }
            alertDialog.cancelListener = cancelListener;
            // The divider appears only when both buttons are visible. For example, showDialog's
            // two-button prompts get it and showGoBuy's single OK does not.
            if (alertDialog.okBtn.getVisibility() == View.VISIBLE && alertDialog
                    .cancelBtn.getVisibility() == View.VISIBLE) {
                alertDialog.lineV.setVisibility(View.VISIBLE);
            }
            alertDialog.cancelable = cancelable;
            return alertDialog;
        }

        /**
         * Builds the dialog and shows it in one step, returning it so the caller can dismiss it
         * later.
         */
        public MyAlertDialog show() {
            MyAlertDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
