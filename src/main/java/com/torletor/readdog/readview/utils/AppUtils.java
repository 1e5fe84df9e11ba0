/*
 * Keeps the application context for code that has no Context of its own; getAppContext returns
 * null until init has run.
 */
package com.torletor.readdog.readview.utils;

import android.content.Context;

public class AppUtils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }
}
