// A plain stand-in for the Weibo sign-in SDK, written for this app: a Weibo access token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private final String uid;
    private final String token;
    private final long   expiresTime;

    public Oauth2AccessToken(String uid, String token, long expiresTime) {
        this.uid = uid;
        this.token = token;
        this.expiresTime = expiresTime;
    }

    // 授权回调的 Bundle：uid、access_token、expires_in（秒）
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        long seconds = 0;
        try {
            seconds = Long.parseLong(values.getString("expires_in", "0"));
        } catch (NumberFormatException e) {
            // 无效的有效期视为已过期
        }
        // Only uid, access_token and expires_in are read; the Weibo SDK also keeps refresh_token,
        // which this stub drops.
        return new Oauth2AccessToken(values.getString("uid", ""), values.getString("access_token", ""),
                System.currentTimeMillis() + seconds * 1000);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
