// A plain stand-in for the Weibo sign-in SDK, written for this app: the app's Weibo key, redirect
// url and scope (nothing reads them, as no Weibo app is asked).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
