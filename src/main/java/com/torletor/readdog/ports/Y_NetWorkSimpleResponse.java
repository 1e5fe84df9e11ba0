package com.torletor.readdog.ports;

import org.json.JSONObject;

/**
 * endResponse also fires when a failure body is not valid JSON.
 */
public interface Y_NetWorkSimpleResponse<T> {

    /**
     * 返回正确
     *
     * @param data
     * @param jsonObject
     */
    void successResponse(T data, JSONObject jsonObject);

    /**
     * 请求失败，回调
     *
     * @param jsonObject
     */
    void failResponse(JSONObject jsonObject);

    /**
     * 报错
     */
    void endResponse();

}
