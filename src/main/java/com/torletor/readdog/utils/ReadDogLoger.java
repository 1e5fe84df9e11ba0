/*
 * Writes debug messages to logcat under a single tag, behind a compile-time switch.
 */
package com.torletor.readdog.utils;

import android.util.Log;

/**
 * 日志
 */
public class ReadDogLoger {
    /**
     * Because this is a constant, setting it to false lets the compiler drop the logging branch.
     */
    public static final boolean DEBUG_LOG = true;
    private static final String TAG = "ReadDog";

    public static void debug(String message) {
        if (DEBUG_LOG) {
            Log.d(TAG, message);
        }
    }
}
