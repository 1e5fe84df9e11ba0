// A plain stand-in for the Weibo sign-in SDK, written for this app: keeps the token in
// SharedPreferences.
package com.sina.weibo.sdk.auth.sso;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        // No refresh_token is written here, unlike the Weibo SDK's keeper, which stores it beside
        // these three keys.
        getPreferences(context).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_in", token.getExpiresTime())
                .apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences pref = getPreferences(context);
        return new Oauth2AccessToken(pref.getString("uid", ""), pref.getString("access_token", ""), pref.getLong("expires_in", 0));
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
