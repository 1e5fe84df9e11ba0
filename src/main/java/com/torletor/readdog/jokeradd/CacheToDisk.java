/*
 * Keeps four account strings (mobile, appid, VIP flag and expiry) in static fields backed by one
 * private SharedPreferences file opened through BaseApplication.mainActivity. Each setter updates
 * its field and writes the preference asynchronously with apply. Each getter reads the preference
 * only when its field is null or empty, then keeps the value. Login state is derived from the
 * stored mobile number alone, so loginout clears that number and a separate saved user entry.
 */
package com.torletor.readdog.jokeradd;

import android.content.Context;
import android.text.TextUtils;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.utils.SavePreference;

public class CacheToDisk {

    private static final String SAVE_KEY = "quanmingts" +
            ".Client";

    /**
     * In-memory copies; an empty string counts as not loaded, so a value stored as "" is read from
     * disk again on every get.
     */
    private static String moble, appid, isvip, overdate;

    private static final String SAVE_KEY_PHONE = "Mobile";
    private static final String SAVE_KEY_APPID = "AppId";
    private static final String SAVE_KEY_ISVIP = "IsVip";
    private static final String SAVE_KEY_OVERDATE = "OverDate";
    private static final String SAVE_KEY_ISLOGIN = "isLogin";

    public static void setMoble(String moble) {
        CacheToDisk.moble = moble;
        // Every accessor goes through BaseApplication.mainActivity, so it must be set before any
        // of these methods is called.
        BaseApplication.mainActivity.getSharedPreferences(SAVE_KEY, Context.MODE_PRIVATE)
                .edit()
                .putString(SAVE_KEY_PHONE, moble)
                .apply();
    }

    public static String getMoble() {
        if (TextUtils.isEmpty(moble)) {
            moble = BaseApplication.mainActivity.getSharedPreferences(SAVE_KEY, Context
                    .MODE_PRIVATE).getString
                    (SAVE_KEY_PHONE, "");
        }

        return moble;
    }

    public static void setAppid(String appid) {
        CacheToDisk.appid = appid;
        BaseApplication.mainActivity.getSharedPreferences(SAVE_KEY, Context.MODE_PRIVATE)
                .edit()
                .putString(SAVE_KEY_APPID, appid)
                .apply();
    }

    public static String getAppid() {
        if (TextUtils.isEmpty(appid)) {
            appid = BaseApplication.mainActivity.getSharedPreferences(SAVE_KEY, Context
                    .MODE_PRIVATE).getString(SAVE_KEY_APPID, "");
        }
        return appid;
    }

    public static void setIsvip(String isvip) {
        CacheToDisk.isvip = isvip;
        BaseApplication.mainActivity.getSharedPreferences(SAVE_KEY, Context.MODE_PRIVATE)
                .edit()
                .putString(SAVE_KEY_ISVIP, isvip)
                .apply();
    }

    public static String getIsvip() {
        if (TextUtils.isEmpty(isvip)) {
            isvip = BaseApplication.mainActivity.getSharedPreferences(SAVE_KEY, Context
                    .MODE_PRIVATE).getString
                    (SAVE_KEY_ISVIP, "");
        }
        return isvip;
    }

    public static void setOverdate(String overdate) {
        CacheToDisk.overdate = overdate;
        BaseApplication.mainActivity.getSharedPreferences(SAVE_KEY, Context.MODE_PRIVATE)
                .edit()
                .putString(SAVE_KEY_OVERDATE, overdate)
                .apply();
    }

    public static String getOverdate() {
        if (TextUtils.isEmpty(overdate)) {
            overdate = BaseApplication.mainActivity.getSharedPreferences(SAVE_KEY, Context
                    .MODE_PRIVATE).getString
                    (SAVE_KEY_OVERDATE, "");
        }
        return overdate;
    }

    public static boolean isLogin() {
        // True for any non-empty stored number; no other field is checked.
        return !TextUtils.isEmpty(getMoble());
    }

    public static void loginout() {
        // Storing "" empties the cache, so the next getMoble reads disk and also gets "".
        setMoble("");
        SavePreference.save(BaseApplication.mainActivity, "other", ""); // 清除MeFragment保存的用户，重启后不再登录
    }
}
