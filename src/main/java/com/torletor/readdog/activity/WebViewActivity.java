/*
 * Shows a web page inside a WebView, taking the URL and the title-bar text from the WEB_URL and
 * WEB_TITLE intent extras. initData enables JavaScript and sets up the title bar, and its home
 * button leaves for the main screen. initWidget shows a progress dialog and starts loading the
 * page. When a page finishes loading, the client injects script into it and dismisses the dialog.
 * The activity's pause, resume and destroy callbacks are passed on to the WebView.
 */
package com.torletor.readdog.activity;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.widget.ProgressDialog;
import com.torletor.readdog.widget.TitleBarView;

public class WebViewActivity extends BaseActivity {
    public static final String WEB_URL = "webUrl";
    public static final String WEB_TITLE = "webTitle";
    private ProgressDialog progressDialog;
    private WebView tencentWebView;
    private TitleBarView titleBarView;

    @Override
    public void setContentView() {
        this.setContentView(R.layout.activity_webview);
    }

    @Override
    public void initData() {
        progressDialog = new ProgressDialog(this);
        titleBarView = findViewById(R.id.titleBarView, false);
        tencentWebView = findViewById(R.id.tencentWebView, false);
        tencentWebView.getSettings().setJavaScriptEnabled(true);
        titleBarView.setTitleBarTitle(getIntent().getStringExtra(WEB_TITLE));
        titleBarView.setRightImageView(R.mipmap.go_back_home, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseApplication.mainActivity.clickHome();
                finish();
            }
        });
    }

    @Override
    public void initWidget() {
        // The dialog stays up until onPageFinished dismisses it.
        progressDialog.show();
        String url = getIntent().getStringExtra(WEB_URL);
        tencentWebView.loadUrl(url);
        tencentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link here keeps every navigation inside this
                // WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // strip the page's own top header, the activity shows its own title bar
                tencentWebView.loadUrl("javascript:var header=document.getElementsByClassName('tophead')[0];header.parentNode.removeChild(header);");
                progressDialog.dismiss();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();    //Android默认的处理方式
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is released once the activity is gone, so it must not be used after this
        // point.
        tencentWebView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the WebView suspend and restart its work along with the
        // activity.
        tencentWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tencentWebView.onResume();
    }

    @Override
    public boolean statusBarDarkMode() {
        return true;
    }
}
