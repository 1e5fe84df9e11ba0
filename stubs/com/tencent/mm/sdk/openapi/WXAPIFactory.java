// A plain stand-in for the WeChat SDK, written for this app: WeChat is not installed, so sendReq
// returns false; handleIntent hands on the BaseReq or BaseResp stored in the intent under
// EXTRA_MESSAGE (a Serializable extra), as WeChat does when it opens the app's entry activities.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.Serializable;

public class WXAPIFactory {

    public static final String EXTRA_MESSAGE = "_wxapi_message";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Serializable message = intent == null ? null : intent.getSerializableExtra(EXTRA_MESSAGE);
                if (handler == null) {
                    return false;
                } else if (message instanceof BaseResp) {
                    handler.onResp((BaseResp) message);
                    return true;
                } else if (message instanceof BaseReq) {
                    handler.onReq((BaseReq) message);
                    return true;
                }
                return false;
            }
        };
    }
}
