package com.fenletix.supremesdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 本地存储。固定使用同一个文件，与传入的是 Activity 还是 Application 无关
 */
public class SpUtils {
    private static final String SP_NAME = "supreme_sdk_sp";

    private SpUtils() {
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getSpString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void setSpString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static boolean getSpBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void setSpBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
