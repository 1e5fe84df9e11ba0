/*
 * Handles WeChat payment results by showing a toast for each outcome. onCreate builds the WeChat
 * API object, stores it in the static BaseApplication.api that WXEntryActivity also reads, and
 * passes it the launching intent. onNewIntent does the same for intents that arrive while this
 * activity is already open. The SDK then calls onResp, which acts only on pay responses and closes
 * the activity on every non-zero code.
 */
package com.torletor.readdog.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.widget.ToastView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each onCreate replaces the shared static instance, so later handlers use the newest one.
        BaseApplication.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        BaseApplication.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent being handled.
        setIntent(intent);
        BaseApplication.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5 is the WeChat pay command type
        if (resp.getType() == 5) {
            switch (resp.errCode) {
                // Code 0 only shows the toast; unlike the other cases, the activity stays open.
                case 0:
                    ToastView.showToast("支付成功", WXPayEntryActivity.this);
                    break;
                case -1:
                    ToastView.showToast("支付失败", WXPayEntryActivity.this);
                    finish();
                    break;

                case -2:
                    ToastView.showToast("支付取消", WXPayEntryActivity.this);
                    finish();
                    break;
                default:
                    ToastView.showToast("支付失败", WXPayEntryActivity.this);
                    // -1 is the value of Activity.RESULT_OK, returned to the caller before
                    // closing.
                    setResult(-1);
                    finish();
                    break;
            }
        }
    }
}
