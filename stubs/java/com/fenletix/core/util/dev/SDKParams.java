package com.fenletix.core.util.dev;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the maker's framework class SDKParams; the SDK's settings, one flat JSON object in
 * the app's assets file gs_sdk_params.json. Values may be strings, numbers or booleans; the getters
 * convert them.
 */
public class SDKParams {

    private static final String TAG = "SDKParams";
    private static final String FILE_NAME = "gs_sdk_params.json";

    private final JSONObject mParams;

    private SDKParams(JSONObject params) {
        mParams = params;
    }

    /**
     * A missing or unreadable file gives empty settings, so every getter returns its default.
     */
    public static SDKParams fromAssets(Context context) {
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new SDKParams(new JSONObject(out.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "read " + FILE_NAME + " failed", e);
            return new SDKParams(new JSONObject());
        }
    }

    public String getString(String key, String def) {
        return mParams.optString(key, def);
    }

    public int getInt(String key, int def) {
        return mParams.optInt(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return mParams.optBoolean(key, def);
    }

    public boolean contains(String key) {
        return mParams.has(key);
    }
}
