/*
 * Callbacks for list requests: beans plus raw body text, the JSON body on failure, or endResponse.
 */
package com.torletor.readdog.ports;

import java.util.List;

import org.json.JSONObject;

/**
 * 网络请求回调
 */

public interface Y_NetWorkResponse<T> {

    void successResponse(List<T> resultDataBeans, String strJsonData);

    void failResponse(JSONObject jo);

    void endResponse();
}
