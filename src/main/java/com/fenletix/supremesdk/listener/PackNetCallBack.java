/*
 * Receives one network request's outcome: the parsed JSON body on success, or an error code and
 * message otherwise.
 */
package com.fenletix.supremesdk.listener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求结果，在主线程回调
 */
public interface PackNetCallBack {
    /**
     * 服务器返回的 JSON 对象。这里抛出的 JSONException 由 HttpHelper 捕获并转给 failed
     */
    void success(JSONObject jsonObject) throws JSONException;

    void failed(int code, String msg);
}
