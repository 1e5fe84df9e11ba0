// A small stand-in for the OkHttpUtils library, written for this app: a form POST request builder.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder {

    private final Request.Builder builder = new Request.Builder();
    private final FormBody.Builder form = new FormBody.Builder();

    public PostFormBuilder url(String url) {
        builder.url(url);
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        form.add(key, value == null ? "" : value);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(builder.post(form.build()).build());
    }
}
