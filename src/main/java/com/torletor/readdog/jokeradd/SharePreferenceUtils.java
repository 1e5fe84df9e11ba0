/*
 * Stores and reads named boolean flags in a private preferences file called "order". setBoolean
 * writes synchronously with commit, and getBoolean returns false for any key never written.
 */
package com.torletor.readdog.jokeradd;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {
    private static  String order = "order";
    public static void setBoolean(Boolean is ,String k, Context context) {
        SharedPreferences sp = context.getSharedPreferences(order, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putBoolean(k,is);
        edt.commit();
    }


    public static boolean getBoolean(Context context,String k){
        SharedPreferences sp = context.getSharedPreferences(order,Context.MODE_PRIVATE);
        Boolean is = sp.getBoolean(k,false);
        return is;
    }

}
