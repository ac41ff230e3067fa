/*
 * Sends POST requests through the shared Volley queue, with the request object turned into an
 * encoded form body. The data is serialized to JSON with Gson, passed through the app
 * environment's jniCall and EncodeUtils.encode, and posted as the ENCODE_DATA field next to a pver
 * version field. The response string is parsed with Gson into the caller's type. Only a result
 * whose code is "0" reaches onSuccess, and the other outcomes go to onFail with a code and
 * message. Each request makes one attempt with a ten-second timeout.
 */
package com.tallara.dbtlogin.net;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppEnv;
import com.weltaria.common.utils.EncodeUtils;
import com.tallara.dbtlogin.DbtLoginManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NetClient {

    /**
     * Sent as the pver form field in every request body.
     */
    private static final String API_VERSION = "2.0";
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /**
     * Timeout for each ParamsRequest; with zero retries, a slow server fails after this one
     * attempt.
     */
    private static final int TIMEOUT_MS = 10 * 1000;


    public static <T extends DBTNetResultBean> void request(Object data, String baseUrl, String apiUrl, Type type, NetCallback<T> callback) {
        ParamsRequest request = buildRequest(data, baseUrl, apiUrl, Request.Method.POST, type, callback);
        enqueue(request);
    }

    private static <T extends DBTNetResultBean> ParamsRequest buildRequest(Object data, String baseUrl, String apiUrl, int method, Type type, NetCallback<T> callback) {
        // The params are built and encoded right here, when the request object is created, before
        // it is queued.
        return new ParamsRequest(method, buildUrl(baseUrl, apiUrl), buildParams(data), successListener(type, callback), errorListener(callback));
    }

    private static String buildUrl(String baseUrl, String apiUrl) {
        // Plain concatenation with no separator added: "base/" plus "login" gives "base/login",
        // but "base" plus "login" gives "baselogin".
        String url = baseUrl + apiUrl;

        log("getFullUrl：" + url);
        return url;
    }


    private static HashMap<String, String> buildParams(Object data) {
        return buildFormParams(false, data);
    }

    private static HashMap<String, String> buildFormParams(boolean isGet, Object data) {
        Gson gson = new Gson();
        String paramsJson = gson.toJson(data);

        // Turns the JSON object into key=value pairs joined by &. Gson reads untyped numbers as
        // Double, so {"a":"1","b":2} becomes a=1&b=2.0. An & inside a value would break the split
        // into pairs, so such input is rejected.
        if (isGet) {
            if (paramsJson.contains("&")) {
                throw new IllegalArgumentException("请求测试不能包含&字符");
            }
            StringBuffer sb = new StringBuffer();
            Map map = gson.fromJson(paramsJson, Map.class);
            Set keys = map.keySet();

            for (Object key : keys) {
                sb.append(key).append("=").append(map.get(key)).append("&");
            }
            paramsJson = sb.toString();
            if (!paramsJson.isEmpty() && paramsJson.endsWith("&")) {
                paramsJson = paramsJson.substring(0, paramsJson.length() - 1);
            }
        }
        log("入参json：" + paramsJson);

        return encryptParams(paramsJson, API_VERSION, "pver");
    }

    private static <T extends DBTNetResultBean> Response.ErrorListener errorListener(NetCallback<T> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every Volley error, whether a timeout, a lost connection or an HTTP error
                // status, becomes the single NET_ERR code; the Volley message is only logged.
                if (callback != null) {
                    callback.onFail(ErrorCode.NET_ERR.code, ErrorCode.NET_ERR.msg);
                }
                if (volleyError != null) {
                    log("请求错误：" + volleyError.getMessage());
                }
            }
        };
    }

    private static <T extends DBTNetResultBean> Response.Listener<String> successListener(Type type, NetCallback<T> callback) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log("onResponse---response:" + response);
                if (callback != null) {
                    if (!TextUtils.isEmpty(response)) {
                        Gson gson = new Gson();
                        T resultBean = null;
                        try {
                            // JsonParseException covers malformed JSON, so a bad body leaves
                            // resultBean null instead of throwing out of the listener.
                            resultBean = gson.fromJson(response, type);
                        } catch (JsonParseException e) {
                            log("解析错误：" + e.getMessage());
                        }
                        // Success needs the server code to be exactly the string "0". Any other
                        // code is passed through to onFail with the fixed message "query fail".
                        if (resultBean != null && "0".equals(resultBean.getCode())) {
                            callback.onSuccess(resultBean);
                        } else {
                            if(resultBean != null){
                                callback.onFail(resultBean.getCode(), "query fail");
                            }else{
                                // A body that is not JSON, or parses to null such as the JSON
                                // literal null, is reported as a server error.
                                callback.onFail(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                            }
                        }
                    } else {
                        // An empty or null body is reported the same way as a body that could not
                        // be parsed.
                        callback.onFail(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                    }
                }
            }
        };
    }

    /**
     * 加入请求序列
     */
    private static void enqueue(ParamsRequest request) {
        getQueue().add(request);
    }

    private static RequestQueue getQueue() {
        return VolleySingleton.getInstance(UserApp.curApp()).getRequestQueue();
    }
    private static void log(String message){
        DbtLoginManager.logDebug(message);
    }

    /**
     * 加密
     */
    private static HashMap<String, String> encryptParams(String paramsJson, String pver, String verKey) {
        HashMap<String , String> params = new HashMap<String, String>();

        // The version goes in plain text beside the encoded payload.
        params.put(verKey, pver);
        //加密类型
        String type = "3";
        //字符串加密
        String jsData = UserAppEnv.getAppEnv().jniCall(type, paramsJson);
        //加密传值
        String encodeData = EncodeUtils.encode(jsData);
        // The whole JSON body travels in this single field.
        params.put("ENCODE_DATA", encodeData);

        log("加密后：" + params.toString());

        return params;
    }

    public static class ParamsRequest extends StringRequest {
        private HashMap<String, String> params;

        public ParamsRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            // Zero retries and a backoff multiplier of 1 mean the request is sent exactly once.
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1));
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Volley form-encodes what getParams returns as the POST body; when params is null,
            // StringRequest's default is used instead.
            if (params != null) {
                return params;
            } else {
                return super.getParams();
            }
        }
    }
}
