package com.fenletix.supremesdk.common;

import android.util.Log;

/**
 * SDK 日志输出，统一使用固定的 tag
 */
public class Logger {
    private static final String TAG = "SupremeSdk";

    private Logger() {
    }

    public static void showLogD(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void showLogI(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void showLogE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
