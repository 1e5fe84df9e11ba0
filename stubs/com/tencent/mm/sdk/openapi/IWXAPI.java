// A plain stand-in for the WeChat SDK, written for this app (WeChat is not on the device).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    // 把 intent 带来的请求或回复交给 handler
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
