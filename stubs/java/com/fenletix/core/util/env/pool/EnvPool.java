package com.fenletix.core.util.env.pool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gs.sdk.FENLETIX;

import java.util.UUID;

/**
 * Stand-in for the maker's framework class EnvPool; "device_id" is an id generated once and kept
 * in the app's preferences. Other keys, "oaid" among them (no OAID provider here), give the default.
 */
public class EnvPool {

    private static final EnvPool INSTANCE = new EnvPool();

    public static EnvPool getInstance() {
        return INSTANCE;
    }

    public String getStringEnv(String key, String def) {
        if ("device_id".equals(key)) {
            return getDeviceId();
        }
        return def;
    }

    private synchronized String getDeviceId() {
        SharedPreferences sp = FENLETIX.getInstance().getApplication()
                .getSharedPreferences("gs_env_pool", Context.MODE_PRIVATE);
        String deviceId = sp.getString("device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            sp.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }
}
