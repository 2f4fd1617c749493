/*
 * Drives SMS-code login in two calls that must come in order. getPhoneCode posts the cached phone
 * number to the send-code route and stores the returned checkCodeSessionKey in the login cache;
 * codeLogin later posts that key with the entered code to the login route. Both calls share the
 * inherited isLogging guard, so neither can start while a request from either one is pending. A
 * reply counts as success only when return_code is 0; other codes and transport failures go to
 * loginCallBack with 1001 and an account event flagged "1".
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;

import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.PhoneOrCodeView;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SmsCodePresenter 短信验证码登录
 * 获取验证码与验证码登录相关的回调
 */
public class SmsCodePresenter extends BaseLoginPresenter<PhoneOrCodeView> {

    private static final String SMS_CODE_ROUTER = "/authen/sendCode4login.json";
    private static final String PHONE_CODE_ROUTE = "/authen/loginByPhoneCode.json";

    /**
     * Starts true; getPhoneCode sets it false when sending the code fails and true again on
     * success.
     */
    private boolean isShowTime = true;

    public SmsCodePresenter(PhoneOrCodeView phoneOrCodeView) {
        super(phoneOrCodeView);
    }

    public boolean isShowTime() {
        return isShowTime;
    }


    @Override
    public void init(Activity activity) {
        super.init(activity);
        // These fields are added at each init; "_" holds the time of init, so every request from
        // this presenter repeats that same stamp until init runs again.
        mBaseMap.put("productId", "");
        mBaseMap.put("productVersion", Utils.getVerName(mActivity));
        mBaseMap.put("version", "21");
        mBaseMap.put("locale", "zh_CN");
        mBaseMap.put("tag", "20");
        mBaseMap.put("frameType", "3");
        mBaseMap.put("authenSource", "1");
        mBaseMap.put("_", System.currentTimeMillis() + "");
        mBaseMap.put("Gversion", "23");
    }


    /**
     * 短信验证码登录
     */
    public void codeLogin(String code) {
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        Map<String, String> map = new HashMap<>();
        // Base fields go in first, so the request-specific keys below override any base key with
        // the same name.
        map.putAll(mBaseMap);
        map.put("autoLoginFlag", "1");
        map.put("supremesdk", "1");
        map.put("inputUserId", SdkManager.getInstance().getLoginCachesModel().getPhoneNumber());
        map.put("checkCode", code);
        // The key saved by the last successful getPhoneCode; without one, the cache's current
        // value is sent as it is.
        map.put("checkCodeSessionKey", SdkManager.getInstance().getLoginCachesModel().getSmsCodeSession());
        mView.startLoadingWitchContent("账号登录中...", 1);
        HttpHelper.getInstance().postLoginRequest(PHONE_CODE_ROUTE, map, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                if (jsonObject.has("return_code") && jsonObject.getInt("return_code") == 0) {
                    JSONObject jData = jsonObject.getJSONObject("data");
                    // The success event goes out before the user data is applied.
                    SdkManager.getInstance().sendAccountEvent("event_login_phone", "0", jsonObject.toString());
                    refreshCacheUserModelAndIsGoToRealNamePage(jData, 1);
                } else {
                    String error = jsonObject.getString("return_message");
                    int code = jsonObject.getInt("return_code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(error, code));
                    SdkManager.getInstance().sendAccountEvent("event_login_phone", "1", error);
                }
            }

            @Override
            public void failed(int code, String error) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(error, code));
                SdkManager.getInstance().sendAccountEvent("event_login_phone", "1", error);
            }
        });
    }

    /**
     * 获取短信
     */
    public void getPhoneCode() {
        if (isLogging) {
            showFastClick();
            return;
        }
        // Unlike codeLogin, no loading view is shown while the code is being requested.
        isLogging = true;
        Map<String, String> map = new HashMap<>();
        map.putAll(mBaseMap);
        map.put("inputUserId", SdkManager.getInstance().getLoginCachesModel().getPhoneNumber());
        map.put("type", "2");
        HttpHelper.getInstance().postLoginRequest(SMS_CODE_ROUTER, map, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                if (jsonObject.has("return_code") && jsonObject.getInt("return_code") == 0) {
                    JSONObject jData = jsonObject.getJSONObject("data");
                    // Only this success path resets isLogging directly; the error paths go through
                    // loginCallBack instead.
                    isLogging = false;
                    isShowTime = true;
                    // Each successful request overwrites the stored key, so codeLogin always sends
                    // the key from the most recent code request.
                    SdkManager.getInstance().getLoginCachesModel().setSmsCodeSession(jData.getString("checkCodeSessionKey"));
                    SdkManager.getInstance().sendAccountEvent("event_login_phone_code_reget", "0", "");
                } else {
                    // A refused request clears isShowTime before the callback and the failure
                    // event.
                    isShowTime = false;
                    String error = jsonObject.getString("return_message");
                    int code = jsonObject.getInt("return_code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(error, code));
                    SdkManager.getInstance().sendAccountEvent("event_login_phone_code_reget", "1", error);
                }
            }

            @Override
            public void failed(int code, String error) {
                // Transport failures clear isShowTime the same way as a refused request.
                isShowTime = false;
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(error, code));
                SdkManager.getInstance().sendAccountEvent("event_login_phone_code_reget", "1", error);
            }
        });
    }
}
