// A plain stand-in for the QQ sign-in SDK, written for this app: QQ's user-info service cannot be
// reached, so the listener is told of an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ user info is not available", token == null ? null : token.getAppId()));
        }
    }
}
