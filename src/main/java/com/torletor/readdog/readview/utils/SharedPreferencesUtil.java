/*
 * Wraps one SharedPreferences file chosen by name and mode at init time. getInstance returns null
 * until init has run, and a second init replaces the instance that later callers get.
 */
package com.torletor.readdog.readview.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private final SharedPreferences prefs;

    private SharedPreferencesUtil(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public static void init(Context context, String name, int mode) {
        instance = new SharedPreferencesUtil(context, name, mode);
    }

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        // apply() updates the in-memory values at once, so later reads see them, but it writes to
        // disk in the background.
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
