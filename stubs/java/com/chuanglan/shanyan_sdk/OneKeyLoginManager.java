// Stand-in for the ShanYan one-key login SDK's com.chuanglan.shanyan_sdk.OneKeyLoginManager
// (a carrier sign-in service; the vendor's SDK is not served). It never contacts a carrier: the
// device's SIM number is the fixed DEVICE_PHONE, and the login token carries that number in a form
// the stand-in backend reads ("shanyan-stub-" + base64url("phone:nonce")).
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class OneKeyLoginManager {
    private static final int CODE_INIT_SUCCESS = 1022;
    private static final int CODE_PHONE_INFO_SUCCESS = 1022;
    private static final int CODE_LOGIN_SUCCESS = 1000;

    /** The phone number of this (stand-in) device's SIM card, a China Mobile number. */
    private static final String DEVICE_PHONE = "13812345678";
    private static final String PROTOCOL_NAME = "中国移动认证服务条款";
    private static final String PROTOCOL_URL = "https://wap.cmpassport.com/resources/html/contract.html";
    /** The stand-in backend knows tokens by this prefix. */
    private static final String TOKEN_PREFIX = "shanyan-stub-";

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final SecureRandom mRandom = new SecureRandom();

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** Answers 1022 on the main thread. */
    public void init(Context context, String appId, InitListener listener) {
        // context and appId are ignored, so init answers success for any app id, unlike ShanYan's
        // init, which fails for an app id it does not know.
        answerInit(listener, CODE_INIT_SUCCESS, "init success");
    }

    /** Answers 1022 with the masked number and the operator's terms. */
    public void getPhoneInfo(GetPhoneInfoListener listener) {
        JSONObject info = new JSONObject();
        try {
            // No telecom field is put, while ShanYan's answer also names the operator.
            info.put("number", DEVICE_PHONE.substring(0, 3) + "****" + DEVICE_PHONE.substring(7));
            info.put("protocolName", PROTOCOL_NAME);
            info.put("protocolUrl", PROTOCOL_URL);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answerPhoneInfo(listener, CODE_PHONE_INFO_SUCCESS, info.toString());
    }

    /** Answers 1000 with a new one-use token for the device's number. */
    public void loginAuth(LoginAuthListener listener) {
        String nonce = Long.toHexString(mRandom.nextLong());
        String token = TOKEN_PREFIX + Base64.encodeToString((DEVICE_PHONE + ":" + nonce).getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        JSONObject result = new JSONObject();
        try {
            result.put("token", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answerLoginAuth(listener, CODE_LOGIN_SUCCESS, result.toString());
    }

    private void answerInit(final InitListener listener, final int code, final String result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(code, result);
            }
        });
    }

    private void answerPhoneInfo(final GetPhoneInfoListener listener, final int code, final String result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(code, result);
            }
        });
    }

    private void answerLoginAuth(final LoginAuthListener listener, final int code, final String result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.getLoginTokenStatus(code, result);
            }
        });
    }
}
