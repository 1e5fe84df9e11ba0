/*
 * Reads the screen size and density from the application context's display metrics, and sets a
 * per-window brightness; AppUtils.init must run first.
 */
package com.torletor.readdog.readview.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
    private static DisplayMetrics metrics() {
        return AppUtils.getAppContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int pxToDpInt(float px) {
        // Rounds to the nearest whole number by adding 0.5 before truncating; for example, 4px at
        // density 3 is 1.33 + 0.5, which gives 1dp.
        return (int) (px / metrics().density + 0.5f);
    }

    public static int dpToPxInt(float dp) {
        // At density 2, 16dp gives 32px; at density 1.5, 15dp is 22.5 + 0.5, which gives 23px.
        return (int) (dp * metrics().density + 0.5f);
    }

    /**
     * 设置窗口亮度
     *
     * @param value 0-100
     */
    public static void setScreenBrightness(int value, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Clamped to 1..100 before scaling to a 0..1 fraction; for example, 0 becomes 0.01, 50
        // becomes 0.5 and 150 becomes 1.0.
        lp.screenBrightness = Math.max(1, Math.min(100, value)) / 100f;
        activity.getWindow().setAttributes(lp);
    }
}
