package com.fenletix.supremesdk.manager;

import android.text.TextUtils;

import com.dranenor.antiaddiction.AntiConstants;
import com.fenletix.core.util.fastjson.JSON;
import com.fenletix.supremesdk.listener.SupremeCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds event reports and hands them to the caller's callback as JSON; nothing is sent from here.
 */
public class ActionEventManager {
    /**
     * 发送行为事件上报
     *
     * @param eventName  事件id
     * @param type       事件类型
     * @param message    消息
     * @param statusCode 状态码
     * @param listener   结果回调
     */
    private static void sendActionEvent(String eventName, String type, String message, String statusCode, SupremeCallBack listener) {
        // With no listener there is nowhere to deliver the report, so nothing is built.
        if (listener == null) {
            return;
        }
        Map reportInfo = new HashMap();
        reportInfo.put("message", TextUtils.isEmpty(message) ? "" : message);
        reportInfo.put("type", TextUtils.isEmpty(type) ? "" : type);
        // An empty status falls back to "0", while the other fields fall back to "".
        reportInfo.put("status", TextUtils.isEmpty(statusCode) ? "0" : statusCode);
        reportInfo.put("eventName", TextUtils.isEmpty(eventName) ? "" : eventName);
        // userType is added only for a non-zero login model type.
        if (SdkManager.getInstance().getLoginModel().getType() != 0) {
            reportInfo.put("userType", String.valueOf(SdkManager.getInstance().getLoginModel().getType()));
        }
        reportInfo.put("payType", getPayType(message));
        // The report always goes out with result code 4000.
        listener.onResult(AntiConstants.ACTION_EVENT_CODE, JSON.toJSONString(reportInfo));
    }

    /**
     * Order matters: "payType:wxQR" also contains "payType:wx", so the QR forms must be checked
     * first or "payType:wxQR" would yield "wx".
     */
    private static String getPayType(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        } else if (message.contains("payType:wxQR")) {
            return "wxQR";
        } else if (message.contains("payType:zfbQR")) {
            return "zfbQR";
        } else if (message.contains("payType:wx")) {
            return "wx";
        } else if (message.contains("payType:zfb")) {
            return "zfb";
        }
        return "";
    }

    /**
     * 发送基础事件上报
     *
     * @param eventName  事件id
     * @param message    消息
     * @param statusCode 状态码
     * @param listener   结果回调
     */
    public static void sendBaseEvent(String eventName, String message, String statusCode, SupremeCallBack listener) {
        sendActionEvent(eventName, AntiConstants.ACTION_EVENT_TYPE_BASE, message, statusCode, listener);
    }

    /**
     * 发送账号事件上报
     *
     * @param eventName  事件id
     * @param message    消息
     * @param statusCode 状态码
     * @param listener   结果回调
     */
    public static void sendAccountEvent(String eventName, String message, String statusCode, SupremeCallBack listener) {
        sendActionEvent(eventName, AntiConstants.ACTION_EVENT_TYPE_ACCOUNT, message, statusCode, listener);
    }

    /**
     * 发送支付事件上报
     *
     * @param eventName  事件id
     * @param message    消息
     * @param statusCode 状态码
     * @param listener   结果回调
     */
    public static void sendPayEvent(String eventName, String message, String statusCode, SupremeCallBack listener) {
        sendActionEvent(eventName, AntiConstants.ACTION_EVENT_TYPE_PAY, message, statusCode, listener);
    }
}
