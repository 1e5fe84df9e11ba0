// A small stand-in for the OkHttpUtils library, written for this app: sends a built request with
// the client given to OkHttpUtils.initClient and posts the result to the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    /**
     * Every callback here gets id 0, while the library's request builders let a caller choose the
     * id with id(int).
     */
    private static final int ID = 0;
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        OkHttpUtils.getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, ID);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                // Unlike the library, a cancelled call is not reported as a separate "Canceled!"
                // error here.
                Exception error = null;
                T result = null;
                try {
                    if (!response.isSuccessful()) {
                        error = new IOException("request failed, response's code is : " + response.code());
                    } else {
                        result = callback.parseNetworkResponse(response, ID);
                    }
                } catch (Exception e) {
                    error = e;
                } finally {
                    response.close();
                }
                final Exception finalError = error;
                final T finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError != null) {
                            callback.onError(call, finalError, ID);
                        } else {
                            callback.onResponse(finalResult, ID);
                        }
                    }
                });
            }
        });
    }
}
