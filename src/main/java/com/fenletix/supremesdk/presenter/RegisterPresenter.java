/*
 * Registers a username account and then logs it in with the returned vKey. register copies the
 * base map, adds trimmed credentials and flags, and posts to the register route; a status of 0
 * passes the vKey to vkeyLoginToSupreme, which posts a second login request and hands its data to
 * refreshCacheUserModelAndIsGoToRealNamePage with 2. Failures at either step go to loginCallBack
 * with 1001 and an account event. The two regex checks let callers validate an account before
 * submitting.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;

import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.RegisterView;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPresenter extends BaseLoginPresenter<RegisterView> {

    private static final String REGISTER_ROUTE = "/user/register/username.json";
    private static final String VKEY_ROUTE = "/authen/rltLogin.json";

    /**
     * Holds the vKey from the last successful register call.
     */
    private String mVkey;

    public RegisterPresenter(RegisterView view) {
        super(view);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
    }

    public void register(String account, String password) {
        // isLogging blocks a second registration while one is pending.
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        Map<String, String> stringMap = new HashMap<>();
        stringMap.putAll(mBaseMap);
        stringMap.put("username", account.trim());
        stringMap.put("password", password.trim());
        stringMap.put("mobile", "");
        stringMap.put("advfrom", "");
        stringMap.put("isInner", "1");
        stringMap.put("authenSource", "1");
        stringMap.put("supremesdk", "1");
        stringMap.put("Gversion", "23");
        mView.startLoadingWitchContent("账号登录中...", 1);
        HttpHelper.getInstance().postRegisterRequest(REGISTER_ROUTE, stringMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject obj) throws JSONException {
                // The register route answers with status, vKey and message, unlike the login
                // route, which uses return_code.
                if (obj.has("status") && obj.getInt("status") == 0) {
                    mVkey = obj.getString("vKey");
                    // The vKey login is started before the register event is sent; the two are
                    // independent calls.
                    vkeyLoginToSupreme(mVkey);
                    SdkManager.getInstance().sendAccountEvent("event_regist_window_regist_return", "0", obj.toString());
                } else {
                    String errorMessage = obj.getString("message");
                    int errorCode = obj.getInt("status");
                    // For status -10517005 the view's showUserHasExistStatus runs in addition to
                    // the generic failure callback below.
                    if (errorCode == -10517005) {
                        mView.showUserHasExistStatus();
                    }
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode));
                    SdkManager.getInstance().sendAccountEvent("event_regist_window_regist_return", "1", errorMessage);
                }
            }

            @Override
            public void failed(int code, String message) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                SdkManager.getInstance().sendAccountEvent("event_regist_window_regist_return", "1", message);
            }
        });
    }

    private void vkeyLoginToSupreme(String vkey) {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.putAll(mBaseMap);
        stringMap.put("productId", "3");
        stringMap.put("vkey", vkey);
        stringMap.put("osap_user", "");
        stringMap.put("autoLoginFlag", "1");
        stringMap.put("authenSource", "1");
        // The timestamp is taken at call time, unlike base map fields set at init.
        stringMap.put("timestamp", System.currentTimeMillis() + "");
        stringMap.put("signature_method", "MD5");

        stringMap.put("signature", "");

        stringMap.put("supremesdk", "1");
        stringMap.put("Gversion", "23");

        HttpHelper.getInstance().postLoginRequest(VKEY_ROUTE, stringMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject obj) throws JSONException {
                if (obj.has("return_code") && obj.getInt("return_code") == 0) {
                    JSONObject dataJson = obj.getJSONObject("data");
                    SdkManager.getInstance().sendAccountEvent("event_regist_window_login_return", "0", obj.toString());
                    // The second argument 2 is passed on to the shared base-presenter step along
                    // with the login data.
                    refreshCacheUserModelAndIsGoToRealNamePage(dataJson, 2);
                } else {
                    // Error text is read from message here, while the success test reads
                    // return_code.
                    String errorMessage = obj.getString("message");
                    int errorCode = obj.getInt("return_code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode));
                    SdkManager.getInstance().sendAccountEvent("event_regist_window_login_return", "1", errorMessage);
                }
            }

            @Override
            public void failed(int code, String message) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                SdkManager.getInstance().sendAccountEvent("event_regist_window_login_return", "1", message);
            }
        });

    }

    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        PrivacyContentModel privacyContentModel = new PrivacyContentModel();
        // Only the pre-text is set, so the dialog shows no trailing text after the agreement.
        privacyContentModel.setFromPage("event_regist_window_privacy_choose");
        privacyContentModel.setPreContent("为了更好地保障您的合法权益，进行下一步前，请您阅读并同意 ");
        return privacyContentModel;
    }

    public boolean checkAccountFirstIsLetter(String account) {
        // With the ^ anchor, find only checks the first character: "a_1" passes, "1abc" and ""
        // fail.
        Pattern pattern = Pattern.compile("^[A-Za-z]");
        Matcher mat = pattern.matcher(account);
        return mat.find();
    }

    public boolean checkHasNoSpecialCharacter(String str) {
        // matches must cover the whole string with ASCII letters and digits: "abc123" passes, "abc
        // 123", "abc_1" and "" fail.
        Pattern pattern = Pattern.compile("^[A-Za-z\\d]+$");
        Matcher mat = pattern.matcher(str);
        return mat.matches();
    }
}
