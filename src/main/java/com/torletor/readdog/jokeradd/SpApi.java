/*
 * Retrofit interface for the three package calls. Each is a GET that sends the mobile number as
 * the "mobile" query parameter and returns a NetBean. baseUrl holds the root address that these
 * relative paths resolve against.
 */
package com.torletor.readdog.jokeradd;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SpApi {
    /**
     * 黄金包包月订购
     */
    @GET("woyueduksxq/orderCAP.wckj")
    Call<NetBean> orderCAP(@Query("mobile") String mobile);

    /**
     * 查询包月
     */
    @GET("woyueduksxq/getOrderCAP.wckj")
    Call<NetBean> getOrderCAP(@Query("mobile") String mobile);

    /**
     * 退订接口
     */
    @GET("woyueduksxq/unsubscribeCAP.wckj")
    Call<NetBean> unsubscribeCAP(@Query("mobile") String mobile);

    String baseUrl = "http://203.0.113.1:9999/";
}
