/*
 * Receives WeChat SDK callbacks, turns each response into a WeiXinCodeEvent posted on the default
 * EventBus, and then closes itself. onCreate passes the launching intent to the static
 * BaseApplication.api, which must already be set (WXPayEntryActivity.onCreate sets it); the SDK
 * then calls back onReq or onResp on this activity.
 */
package com.torletor.readdog.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.event.WeiXinCodeEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK: {
                // Type 2 posts ShareSuccess with no code; any other type is cast to SendAuth.Resp
                // so its code can be forwarded with LoginSuccess.
                if (2 == resp.getType()) {
                    EventBus.getDefault().post(new WeiXinCodeEvent(WeiXinCodeEvent.AuthorizationState.ShareSuccess));
                } else {
                    String code = ((SendAuth.Resp) resp).code;
                    EventBus.getDefault().post(new WeiXinCodeEvent(WeiXinCodeEvent.AuthorizationState.LoginSuccess, code));
                }
            }
            break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                EventBus.getDefault().post(new WeiXinCodeEvent(WeiXinCodeEvent.AuthorizationState.Failure));
                break;
            // Error codes not listed here post no event, but the activity still finishes below.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                EventBus.getDefault().post(new WeiXinCodeEvent(WeiXinCodeEvent.AuthorizationState.Cancel));
                break;
        }
        // Close the current Activity.
        finish();
    }
}
