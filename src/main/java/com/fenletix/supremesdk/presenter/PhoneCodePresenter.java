/*
 * Drives the phone-number step of SMS login. init adds fixed request fields to the shared base
 * map; getPhoneCode copies them, adds the number, and posts a send-code request. On return_code 0
 * it caches the session key and any changed number in the login cache, then moves the view to the
 * code page; other outcomes go to loginCallBack with code 1001 and an account event. The regex
 * check lets callers validate a number before requesting a code.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.content.Intent;

import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.PhoneOrCodeView;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCodePresenter extends BaseLoginPresenter<PhoneOrCodeView> {

    private static final String SMS_CODE_ROUTER = "/authen/sendCode4login.json";


    public PhoneCodePresenter(PhoneOrCodeView view) {
        super(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        mBaseMap.put("productId", "");
        mBaseMap.put("productVersion", Utils.getVerName(mActivity));
        mBaseMap.put("version", "21");
        mBaseMap.put("locale", "zh_CN");
        mBaseMap.put("tag", "20");
        mBaseMap.put("frameType", "3");
        mBaseMap.put("authenSource", "1");
        // The "_" timestamp is taken once here, so every request from this presenter sends the
        // time init ran.
        mBaseMap.put("_", System.currentTimeMillis() + "");
        mBaseMap.put("Gversion", "23");
        refreshLoginThirdModel(1);
    }

    public void getPhoneCode(String phoneNum) {
        // The number is cached before the isLogging guard, so even a rejected repeat click updates
        // the stored number.
        SdkManager.getInstance().getLoginCachesModel().setPhoneNumber(phoneNum);
        // isLogging blocks a second send while one is pending; here it is cleared only on the
        // success path, as the failure branches hand off to loginCallBack.
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        mView.startLoadingWitchContent("短信发送中...", 1);
        Map<String, String> stringMap = new HashMap<>();
        stringMap.putAll(mBaseMap);
        stringMap.put("inputUserId", phoneNum);
        // type "2" is sent with inputUserId alongside the base map fields.
        stringMap.put("type", "2");
        HttpHelper.getInstance().postLoginRequest(SMS_CODE_ROUTER, stringMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject obj) throws JSONException {
                if (obj.has("return_code") && obj.getInt("return_code") == 0) {
                    JSONObject dataJson = obj.getJSONObject("data");
                    // getString throws JSONException if checkCodeSessionKey is missing, so the
                    // view does not move on in that case.
                    SdkManager.getInstance().getLoginCachesModel().setSmsCodeSession(dataJson.getString("checkCodeSessionKey"));
                    SdkManager.getInstance().sendAccountEvent("event_login_phone_code", "0", obj.toString());
                    // mobile is optional; when present it is cached as the changed number for the
                    // code page to use.
                    if (dataJson.has("mobile")) {
                        String changeNumber = dataJson.optString("mobile");
                        SdkManager.getInstance().getLoginCachesModel().setChangeNumber(changeNumber);
                    }
                    mView.endLoading();
                    isLogging = false;
                    // Loading ends and the flag clears before navigation, so the next page can
                    // send again.
                    mView.goToSmsCodePage();
                } else {
                    String errorMessage = obj.getString("return_message");
                    int errorCode = obj.getInt("return_code");

                    // showCodeOrMessage builds the text from both the message and the code.
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode));
                    SdkManager.getInstance().sendAccountEvent("event_login_phone_code", "1", errorMessage);
                }
            }

            @Override
            public void failed(int code, String message) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                SdkManager.getInstance().sendAccountEvent("event_login_phone_code", "1", message);
            }
        });
    }

    @Override
    public PrivacyContentModel createPrivacyDialogPhoneContentModel() {
        PrivacyContentModel privacyContentModel = new PrivacyContentModel();
        // Both privacy models share this fromPage; only the phone variant adds trailing text after
        // the agreement link.
        privacyContentModel.setFromPage("event_login_phone_privacy_choose");
        privacyContentModel.setPreContent("请您阅读并同意");
        privacyContentModel.setBehindContent("，若输入手机号未注册，将为您直接创建账号。");
        return privacyContentModel;
    }

    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        PrivacyContentModel privacyContentModel = new PrivacyContentModel();
        privacyContentModel.setFromPage("event_login_phone_privacy_choose");
        privacyContentModel.setPreContent("为了更好地保障您的合法权益，进行下一步前，请您阅读并同意 ");
        return privacyContentModel;
    }

    public boolean checkPhoneNumberIsRight(String phoneNum) {
        // Requires exactly 11 digits starting with 1: "13812345678" matches, while
        // "+8613812345678" or a 10-digit number does not.
        Pattern pattern = Pattern.compile("^1\\d{10}$");
        return pattern.matcher(phoneNum).matches();
    }
}
