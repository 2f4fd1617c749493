/*
 * Drives the bind-phone page in two steps: getPhoneCode requests an SMS code for the number and
 * keeps the returned session key, and then bindPhone sends the number, the code, that key and the
 * logged-in user's tgt and sndaId. Both steps share the isLogging flag from BasePresenter, so a
 * second tap while one is running only shows the fast-click toast. Results go through
 * loginCallBack as 3000 for a successful bind and 3001 for any failure, which closes the login
 * dialog and reports to the global callback. Each outcome is also sent as an account event, with
 * "0" for success and "1" for failure.
 */
package com.fenletix.supremesdk.presenter;

import android.os.Build;

import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.BindPhoneView;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 绑定手机号页面中间件 */
public class BindPhonePresenter extends BasePresenter<BindPhoneView> {
    private static final String SMS_CODE_ROUTER = "/authen/sendCode4login.json";
    private static final String BIND_PHONE_ROUTER = "/authen/bindPhoneValidCode.json";

    /**
     * Session key from the last successful code request; bindPhone sends it as
     * checkCodeSessionKey, and it stays null until a code request succeeds.
     */
    private String mSmsCodeSession;

    public BindPhonePresenter(BindPhoneView view) {
        super(view);
    }

    /**
     * 获取短信验证码
     *
     * @param phoneNumber 手机号
     */
    public void getPhoneCode(String phoneNumber) {
        // The flag is set before the request and cleared either in the success branch below or by
        // loginCallBack on failure.
        if (isLogging) {
            showFastClick();
            return;
        } else {
            isLogging = true;
        }
        mView.startLoadingWitchContent("短信发送中...", 1);
        Map<String, String> map = new HashMap<>();
        map.putAll(mBaseMap);
        map.put("inputUserId", phoneNumber);
        map.put("type", "2");

        HttpHelper.getInstance()
                .postLoginRequest(SMS_CODE_ROUTER, map, new PackNetCallBack() {
                    @Override
                    public void success(JSONObject response) throws JSONException {
                        // Success needs return_code to be present and equal to 0; any other
                        // response goes to the failure branch.
                        if (response.has("return_code")
                                && response.getInt("return_code") == 0) {
                            JSONObject data = response.getJSONObject("data");
                            // This path does not go through loginCallBack, so the flag is cleared
                            // here, and the login dialog is not dismissed.
                            isLogging = false;
                            mSmsCodeSession = data.getString("checkCodeSessionKey");
                            SdkManager.getInstance().sendAccountEvent("event_bind_phone_window_getcode", "0", response.toString());
                            mView.endLoading();
                        } else {
                            String errorMessage = response.getString("return_message");
                            int errorCode = response.getInt("return_code");
                            // A failed code request is reported as 3001, which also closes the
                            // login dialog.
                            loginCallBack(
                                    3001,
                                    SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode));
                            SdkManager.getInstance().sendAccountEvent("event_bind_phone_window_getcode", "1", response.toString());
                        }
                    }

                    @Override
                    public void failed(int errorCode, String failedDes) {
                        // Results from the failed callback are reported in the same way as server
                        // error codes.
                        loginCallBack(
                                3001,
                                SdkActionDelegate.showCodeOrMessage(failedDes, errorCode));
                        SdkManager.getInstance().sendAccountEvent("event_bind_phone_window_getcode", "1", failedDes);
                    }
                });
    }

    /**
     * 执行绑定操作
     *
     * @param phoneNumber   手机号
     * @param phoneCodeText 短信验证码
     */
    public void bindPhone(String phoneNumber, String phoneCodeText) {
        if (isLogging) {
            showFastClick();
            return;
        } else {
            isLogging = true;
        }
        mView.startLoadingWitchContent("绑定账号中...", 1);
        Map<String, String> map = new HashMap<>();
        map.putAll(mBaseMap);
        map.put("mobile", phoneNumber);
        map.put("MobileType", Build.MODEL);
        // The tgt and sndaId come from the current login model and identify the account being
        // bound.
        map.put("tgt", SdkManager.getInstance().getLoginModel().getTgt());
        map.put("sndaId", SdkManager.getInstance().getLoginModel().getSndaId());
        map.put("checkCode", phoneCodeText);
        // This is null if getPhoneCode has not succeeded yet.
        map.put("checkCodeSessionKey", mSmsCodeSession);

        HttpHelper.getInstance()
                .postLoginRequest(
                        BIND_PHONE_ROUTER,
                        map,
                        new PackNetCallBack() {
                            @Override
                            public void success(JSONObject response) throws JSONException {
                                if (response.has("return_code")
                                        && response.getInt("return_code") == 0) {
                                    // 3000 ends loading, shows the success text, closes the login
                                    // dialog and reports to the global callback.
                                    loginCallBack(
                                            3000,
                                            ResUtils.getString(mActivity, "bind_phone_success"));
                                    SdkManager.getInstance().sendAccountEvent("event_bind_phone", "0", response.toString());
                                } else {
                                    String errorMessage = response.getString("return_message");
                                    int errorCode = response.getInt("return_code");
                                    loginCallBack(
                                            3001,
                                            SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode));
                                    // The failure event carries only the message, while the
                                    // success event carries the whole response.
                                    SdkManager.getInstance().sendAccountEvent("event_bind_phone", "1", errorMessage);
                                }
                            }

                            @Override
                            public void failed(int errorCode, String err) {
                                loginCallBack(
                                        3001,
                                        SdkActionDelegate.showCodeOrMessage(err, errorCode));
                                SdkManager.getInstance().sendAccountEvent("event_bind_phone", "1", err);
                            }
                        });
    }
}
