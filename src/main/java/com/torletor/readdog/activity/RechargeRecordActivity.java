/*
 * Puts the fixed recharge-record address and title into its own intent, then runs the inherited
 * initData with those extras in place.
 */
package com.torletor.readdog.activity;

/**
 * 充值记录页（网页）
 */
public class RechargeRecordActivity extends WebViewActivity {
    public static final String URL = "http://partner.bookservice.example/hzzrhzzr/RechargeRecord";

    @Override
    public void initData() {
        getIntent().putExtra(WEB_URL, URL).putExtra(WEB_TITLE, "充值记录");
        super.initData();
    }
}
