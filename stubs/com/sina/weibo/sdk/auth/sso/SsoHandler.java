// A plain stand-in for the Weibo sign-in SDK, written for this app: the Weibo app is not installed,
// so an authorization tells its listener that none took place (onCancel).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorizeClientSso(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    // No Weibo app was started, so no activity result belongs to this handler.
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
