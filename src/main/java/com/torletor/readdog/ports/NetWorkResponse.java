/*
 * Callbacks for code-checked requests: message text on success, parsed body on failure,
 * endResponse otherwise.
 */
package com.torletor.readdog.ports;

import org.json.JSONObject;

/**
 * 网络请求回调
 */

public interface NetWorkResponse {

    void successResponse(String message);

    void failResponse(JSONObject jo);

    void endResponse();
}
