/*
 * Shows a message as a short Android toast in the given context.
 */
package com.torletor.readdog.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastView {

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
