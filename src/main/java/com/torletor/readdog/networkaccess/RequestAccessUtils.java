/*
 * Sends GET and form-POST requests through OkHttpUtils and turns each text response into calls on
 * one of three listener interfaces. Every method builds the request, runs it asynchronously with a
 * StringCallback, and then either checks a "code" field, maps the body onto one bean, or maps it
 * onto a bean list through FastJSONParser. Transport errors go to endResponse. A body that parses
 * but fails the method's test goes to failResponse as a JSONObject. Where the body must become a
 * JSONObject and cannot, the listener gets endResponse. The success code differs: the
 * code-checking GET expects "1", the two code-checking POSTs expect "0".
 */
package com.torletor.readdog.networkaccess;

import android.util.Log;

import com.torletor.readdog.ports.NetWorkResponse;
import com.torletor.readdog.ports.Y_NetWorkResponse;
import com.torletor.readdog.ports.Y_NetWorkSimpleResponse;
import com.torletor.readdog.utils.FastJSONParser;
import com.torletor.readdog.utils.ReadDogLoger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAccessUtils {

    /**
     * Success means the body's "code" equals "1". successResponse then gets only the "message"
     * text, while failResponse gets the whole parsed object. Example: {"code":"1","message":"ok"}
     * delivers "ok", and {"code":"2","message":"x"} delivers the object.
     */
    public static void getData(String path, final NetWorkResponse netListener) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(path);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                netListener.endResponse();
            }

            @Override
            public void onResponse(String response, int id) {
                // The raw body is logged before any parsing, so even a body that fails to parse
                // appears in debug output.
                ReadDogLoger.debug(response);
                JSONObject jo;
                try {
                    jo = new JSONObject(response);
                    if (jo.getString("code").equals("1")) {
                        if (netListener != null) {
                            netListener.successResponse(jo.getString("message"));
                        }
                    } else {
                        if (netListener != null) {
                            netListener.failResponse(jo);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks "code" or "message", ends in endResponse.
                    e.printStackTrace();
                    if (netListener != null) {
                        netListener.endResponse();
                    }
                }
            }
        });
    }

    /**
     * No code field is checked here: the whole body is mapped onto one clazz bean and passed along
     * with the body as a JSONObject. The catch also wraps the successResponse call, so an
     * exception thrown by the listener there is reported as failResponse on the same body. If the
     * body is not JSON, building the JSONObject for failResponse throws again, and the listener
     * gets endResponse.
     */
    public static <T> void getData(String path, final Y_NetWorkSimpleResponse simpleResponse, final Class<?> clazz) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(path);
        ReadDogLoger.debug("网址是：" + path);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                simpleResponse.endResponse();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // This is an unchecked cast. T comes from the call site, and nothing checks
                    // that clazz actually produces it.
                    T t = (T) FastJSONParser.getBean(response, clazz);
                    simpleResponse.successResponse(t, new JSONObject(response));
                } catch (Exception e) {
                    try {
                        simpleResponse.failResponse(new JSONObject(response));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        simpleResponse.endResponse();
                    }
                }
            }
        });
    }

    /**
     * This is a form POST whose success code is "0", not the "1" used by the matching GET;
     * otherwise the callback mapping is the same. params must be non-null, and each entry becomes
     * one form field.
     */
    public static void postData(String path, Map<String, String> params, final NetWorkResponse netListener) {
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(path);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addParams(entry.getKey(), entry.getValue());
        }
        builder.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                if (netListener != null) {
                    netListener.endResponse();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject jo;
                try {
                    jo = new JSONObject(response);
                    if (jo.getString("code").equals("0")) {
                        if (netListener != null) {
                            netListener.successResponse(jo.getString("message"));
                        }
                    } else {
                        if (netListener != null) {
                            netListener.failResponse(jo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (netListener != null) {
                        netListener.endResponse();
                    }
                }
            }
        });
    }

    /**
     * The list is read from the JSON field named by listKey, not from the whole body.
     */
    public static <T> void getData(String path, Map<String, String> headers, final String listKey, final Y_NetWorkResponse netListener, final Class<?> clazz) {
        // headers must be non-null, and each entry is added as a request header.
        GetBuilder builder = OkHttpUtils.get();
        builder.url(path);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        ReadDogLoger.debug("网址是：" + path);
        builder.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                if (netListener != null) {
                    netListener.endResponse();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                List<T> data;
                try {
                    JSONObject json = new JSONObject(response);
                    // The listKey field is read as a string and that text is parsed into the list.
                    // A missing key throws JSONException, which the outer catch turns into
                    // failResponse on the whole body, since that body did parse.
                    data = FastJSONParser.getBeanList(json.getString(listKey), clazz);
                    // An empty list counts as failure. For example, {"code":"0","rows":[]} with
                    // listKey "rows" yields failResponse with that object, and the return keeps
                    // the success branch from running.
                    if (data.size() == 0) {
                        try {
                            netListener.failResponse(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (netListener != null) {
                                netListener.endResponse();
                            }
                        }
                        return;
                    } else {
                        if (netListener != null) {
                            // The list listeners get the raw body as a String here, not as a
                            // JSONObject.
                            netListener.successResponse(data, response);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from parsing lands here, including one thrown by
                    // successResponse. The body is parsed again so failResponse still receives it;
                    // only a non-JSON body drops to endResponse.
                    if (netListener != null) {
                        try {
                            netListener.failResponse(new JSONObject(response));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (netListener != null) {
                                netListener.endResponse();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Form POST that parses the whole body as a list of clazz with no code check. An empty list is
     * treated like a failed request.
     */
    public static <T> void postData(String path, Map<String, String> params, final Y_NetWorkResponse netListener, final Class<?> clazz) {
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(path);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addParams(entry.getKey(), entry.getValue());
        }
        builder.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                if (netListener != null) {
                    netListener.endResponse();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                List<T> data;
                try {
                    data = FastJSONParser.getBeanList(response, clazz);
                    if (data.size() == 0) {
                        try {
                            netListener.failResponse(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (netListener != null) {
                                netListener.endResponse();
                            }
                        }
                        return;
                    } else {
                        if (netListener != null) {
                            netListener.successResponse(data, response);
                        }
                    }
                } catch (Exception e) {
                    if (netListener != null) {
                        try {
                            netListener.failResponse(new JSONObject(response));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (netListener != null) {
                                netListener.endResponse();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Same list handling as the POST above, but sent as a GET with the given headers, and the
     * whole body rather than one field is parsed as the list.
     */
    public static <T> void getData(String path, Map<String, String> headers, final Y_NetWorkResponse netListener, final Class<?> clazz) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(path);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        ReadDogLoger.debug("网址为：" + path);
        builder.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                if (netListener != null) {
                    netListener.endResponse();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                List<T> data;
                try {
                    data = FastJSONParser.getBeanList(response, clazz);
                    if (data.size() == 0) {
                        try {
                            netListener.failResponse(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (netListener != null) {
                                netListener.endResponse();
                            }
                        }
                        return;
                    } else {
                        if (netListener != null) {
                            netListener.successResponse(data, response);
                        }
                    }
                } catch (Exception e) {
                    if (netListener != null) {
                        try {
                            netListener.failResponse(new JSONObject(response));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (netListener != null) {
                                netListener.endResponse();
                            }
                        }
                    }
                }
            }
        });
    }


    // 简单型请求
    public static <T> void postData(String path, Map<String, String> params, final Y_NetWorkSimpleResponse simpleResponse, final Class<?> clazz) {

        // For this POST, a "code" other than "0", or none, goes straight to failResponse. Only a "0"
        // code reaches bean parsing.
        Log.v("网址是", path);
        // params must be non-null, because its toString is logged before the request is built.
        Log.v("Map数据是", params.toString());

        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(path);

        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addParams(entry.getKey(), entry.getValue());
        }

        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (simpleResponse != null) {
                    simpleResponse.endResponse();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // The body is logged verbatim before the code check.
                Log.v("返回的数据", response);

                try {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response);
                        if (!obj.optString("code").equals("0")) {
                            simpleResponse.failResponse(new JSONObject(response));
                            return;
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON is only logged here and falls through. Bean
                        // parsing or the JSONObject for successResponse then throws, the outer
                        // handler's parse fails the same way, and the listener gets endResponse.
                        e.printStackTrace();
                    }

                    // Reached only for code "0" or after a parse error caught above. The whole
                    // body, not a data field inside it, is mapped onto clazz.
                    T data = (T) FastJSONParser.getBean(response, clazz);
                    if (simpleResponse != null) {
                        simpleResponse.successResponse(data, new JSONObject(response));
                    }
                } catch (Exception e) {
                    if (simpleResponse != null) {
                        try {
                            simpleResponse.failResponse(new JSONObject(response));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (simpleResponse != null) {
                                simpleResponse.endResponse();
                            }
                        }
                    }
                }
            }
        });
    }
}
