/*
 * Delivers a third-party authorization result code along with the returned key-value parameters.
 */
package com.fenletix.supremesdk.listener;

import java.util.Map;

/**
 * 第三方授权结果，param 为空表示授权失败
 */
public interface ThirdAuthCallback {
    void onResult(int resultCode, Map<String, String> param);
}
