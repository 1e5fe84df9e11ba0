// A plain stand-in for the QQ sign-in SDK, written for this app: the app id, openid and token.
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;
    private String       openId;
    private String       accessToken;
    private long         expireTimeMillis;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    // expiresIn 为有效秒数
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds = 0;
        // An unparsable expiresIn counts here as zero seconds, so already expired; the QQ SDK's
        // setter throws NumberFormatException instead.
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            // 无效的有效期视为已过期
        }
        this.expireTimeMillis = System.currentTimeMillis() + seconds * 1000;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expireTimeMillis;
    }
}
