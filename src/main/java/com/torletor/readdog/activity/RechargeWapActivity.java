/*
 * Opens the recharge web page: the fixed address and title are written into its own intent before
 * the inherited initData runs.
 */
package com.torletor.readdog.activity;

/**
 * 充值页（网页）。支付由计费服务完成，这里只打开它的页面，不付任何款。
 */
public class RechargeWapActivity extends WebViewActivity {
    public static final String URL = "http://partner.bookservice.example/hzzrhzzr/Recharge";

    @Override
    public void initData() {
        getIntent().putExtra(WEB_URL, URL).putExtra(WEB_TITLE, "充值");
        super.initData();
    }
}
