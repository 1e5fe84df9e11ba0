/*
 * Runs the monthly package flow against the SpApi endpoints, using the stored mobile number.
 * showDialog asks for confirmation twice, and only the second OK calls order. order opens the
 * returned address in WebActivitym when the result code is 10000 and otherwise toasts the server
 * message. getOrder and tuiDing query and cancel the package, record the outcome as the "baoyue"
 * and "tuiding" flags through SharePreferenceUtils, then run the caller's MyCall. Network failures
 * are ignored in all three calls.
 */
package com.torletor.readdog.jokeradd;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JokerShow {

    public static void showDialog(final Context context) {

        // The prompt states the price and the product name from app_name. Both cancel listeners
        // are empty because MyAlertDialog already dismisses itself before calling any listener.
        new MyAlertDialog.Builder(context)
                .setMessage("你即将购买" + context.getResources().getString(R.string.app_name) +
                        "黄金会员包包月业务15元/月，本次支付不含通信费取消不扣费，是否确认购买？")
                .setOkBtn("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new MyAlertDialog.Builder(context)
                                .setMessage("确认购买?资费15元," +
                                        "取消则不扣费（不含通信费）。")
                                .setOkBtn("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        order(context);
                                    }
                                })
                                .setCancelBtn("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                                .build()
                                .show();
                    }
                })
                .setCancelBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .build()
                .show();
    }


    private static void order(final Context context) {
        Call<NetBean> call = BaseApplication.getSpApi().orderCAP(CacheToDisk.getMoble());
        call.enqueue(new Callback<NetBean>() {
            @Override
            public void onResponse(Call<NetBean> call, Response<NetBean> response) {
                // On code 10000 the result message carries the address to open, not text to
                // display.
                if ("10000".equals(response.body().getResultCode())) {
                    WebActivitym.loadUrl(context, response.body().getResultMsg(), "订购");
                } else {
                    Toast.makeText(context, response.body().getResultMsg(), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<NetBean> call, Throwable t) {

            }
        });
    }

    /**
     * Holds the callback from the most recent getOrder or tuiDing call; a response calls whatever
     * is held at the moment it arrives.
     */
    private static MyCall scall;

    public interface MyCall {
        void go();
    }

    public static void getOrder(final Context context, MyCall se) {
        scall = se;
        Call<NetBean> call = BaseApplication.getSpApi().getOrderCAP(CacheToDisk.getMoble());
        call.enqueue(new Callback<NetBean>() {
            @Override
            public void onResponse(Call<NetBean> call, Response<NetBean> response) {
                // Code mapping: 10000 sets baoyue only and leaves tuiding unchanged; 10060 and any
                // unknown code clear both; 10010 sets both. The flags are written with commit
                // before the callback runs, so the callback can read them.
                if ("10000".equals(response.body().getResultCode())) {
                    SharePreferenceUtils.setBoolean(true, "baoyue", context);
                } else if ("10060".equals(response.body().getResultCode())) {
                    SharePreferenceUtils.setBoolean(false, "baoyue", context);
                    SharePreferenceUtils.setBoolean(false, "tuiding", context);
                } else if ("10010".equals(response.body().getResultCode())) {
                    SharePreferenceUtils.setBoolean(true, "baoyue", context);
                    SharePreferenceUtils.setBoolean(true, "tuiding", context);
                } else {
                    SharePreferenceUtils.setBoolean(false, "baoyue", context);
                    SharePreferenceUtils.setBoolean(false, "tuiding", context);
                }
                scall.go();
            }

            @Override
            public void onFailure(Call<NetBean> call, Throwable t) {

            }
        });
    }

    public static void tuiDing(final Context context, MyCall se) {
        scall = se;
        Call<NetBean> call = BaseApplication.getSpApi().unsubscribeCAP(CacheToDisk.getMoble());
        call.enqueue(new Callback<NetBean>() {
            @Override
            public void onResponse(Call<NetBean> call, Response<NetBean> response) {
                // 10000 or 10060 sets tuiding to true and any other code leaves the flags alone.
                // Either way the message is toasted and the callback runs.
                if ("10000".equals(response.body().getResultCode()) ||
                        "10060".equals(response.body().getResultCode())) {
                    SharePreferenceUtils.setBoolean(true, "tuiding", context);
                }
                Toast.makeText(context, response.body().getResultMsg(), Toast.LENGTH_SHORT)
                        .show();
                scall.go();
            }

            @Override
            public void onFailure(Call<NetBean> call, Throwable t) {

            }
        });
    }

    /**
     * Single-button notice; with no cancel button the divider line stays hidden.
     */
    public static void showGoBuy(final Context context) {
        new MyAlertDialog.Builder(context)
                .setMessage("您还没有购买本业务全站包包月业务，请前往首页进行购买！")
                .setOkBtn("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).build()
                .show();
    }

}
