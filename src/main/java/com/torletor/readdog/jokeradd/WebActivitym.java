/*
 * Full-screen web page opened through loadUrl, which rejects an empty address with a toast and
 * otherwise passes the address and title as intent extras. onCreate hides the title bar, loads the
 * address, enables JavaScript and exposes this activity to page scripts as "android". It also
 * keeps every followed link inside the same WebView. The back key steps back through the page
 * history before it leaves the activity.
 */
package com.torletor.readdog.jokeradd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.torletor.readdog.R;
import com.torletor.readdog.widget.TitleBarView;

public class WebActivitym extends Activity {
    private static final String WEBURL_KEY = "WebUrl";

    private static final String WEBTITLE_KEY = "WebTitle";

    public static void loadUrl(Context context, String url, String title) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "无效的地址", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(context, WebActivitym.class);
            intent.putExtra(WEBURL_KEY, url);
            intent.putExtra(WEBTITLE_KEY, title);
            context.startActivity(intent);
        }
    }

    private String url;

    private String title;

    private TitleBarView titleBarView;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        titleBarView = (TitleBarView) findViewById(R.id.titleBarView);
        titleBarView.setVisibility(View.GONE);
        webView = (WebView) this.findViewById(R.id.tencentWebView);
        url = getIntent().getStringExtra(WEBURL_KEY);
        webView.loadUrl(url);
        // 设置web访问的一些设置
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach this activity's @JavascriptInterface methods, here only close,
        // through the name android.
        webView.addJavascriptInterface(this, "android");
        // 让webView获取焦点
        webView.requestFocusFromTouch();
        // 设置webView在App上被打开 而不是去浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Loading the link here and returning true keeps navigation in this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while there is page history; otherwise it falls through to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @JavascriptInterface
    public void close() {
    }

}
