/*
 * Looks up the platform's status bar height resource and returns it in pixels, or 0 when that
 * resource is absent.
 */
package com.torletor.readdog.utils;

import android.content.Context;

public class AppUtils {

    /**
     * 状态栏高度(px)
     */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
