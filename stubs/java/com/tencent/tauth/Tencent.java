// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (QQ sign-in; the vendor's jar is not
// served). It never contacts QQ: login answers at once, as if the user had agreed in the QQ app,
// with an openid fixed for the app id and a new access token each time.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Tencent {
    /** Seconds a token lasts, as QQ gives it (90 days). */
    private static final long EXPIRES_IN = 7776000L;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Answers the listener on the main thread with {ret:0, openid, access_token, expires_in}.
     * The openid is the same for every login with this app id.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        // scope and activity go unused, so no permission is asked for; the QQ SDK opens QQ, or its
        // web page, from the activity to grant what scope names.
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", hexUpper(md5(("qq-openid:" + mAppId).getBytes(StandardCharsets.UTF_8))));
            byte[] token = new byte[16];
            new SecureRandom().nextBytes(token);
            response.put("access_token", hexUpper(token));
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    /** The stand-in makes no QQ calls after login, so it keeps no session. */
    public void setOpenId(String openId) {
    }

    /**
     * Also ignored, whereas the QQ SDK keeps the token and its expiry for the calls it makes
     * later.
     */
    public void setAccessToken(String token, String expiresIn) {
    }

    /** The stand-in's login opens no QQ activity, so there is never a result of its own to take. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static byte[] md5(byte[] input) {
        try {
            return MessageDigest.getInstance("MD5").digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hexUpper(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
