/*
 * Single result channel that carries a numeric code and a message string.
 */
package com.fenletix.supremesdk.listener;

/**
 * SDK 结果回调：给游戏的全局回调，以及微信登录、微信支付的结果
 */
public interface SupremeCallBack {
    void onResult(int code, String msg);
}
