/*
 * Runs a one-click phone login as a chain of asynchronous steps. The one-click SDK's loginAuth
 * returns a JSON result holding a token, and that token is posted to the validate route. If the
 * server answers with a sessionID, that ID is posted to the register route before the user data
 * goes to refreshCacheUserModelAndIsGoToRealNamePage. The inherited isLogging flag blocks a second
 * shanYanLogin while a chain is running. Apart from an empty token, which is only logged, each
 * failure calls loginCallBack with 1001 and sends an event_login_oneclick event flagged "1".
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.ShanYanView;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShanYanPresenter extends BaseLoginPresenter<ShanYanView> {

    private static final String SHANYAN_SESSION_ROUTER = "/pwdFreeLogin/regThenLogin";
    /**
     * Route for the first server step, which turns the SDK token into either a sessionID or
     * finished login data; the route above is used only when a sessionID comes back.
     */
    private static final String SHANYAN_TOKEN_ROUTER = "/pwdFreeLogin/validateThenLogin";

    public ShanYanPresenter(ShanYanView shanYanView) {
        super(shanYanView);
    }


    @Override
    public void init(Activity activity) {
        super.init(activity);
        // Runs after the base init, so the base presenter state, including mActivity and mBaseMap,
        // is already set up.
        refreshLoginThirdModel(1);
    }

    /**
     * 一键登录获取token
     */
    public void shanYanLogin() {
        // isLogging is set before the SDK call, so the guard covers the whole chain; a repeat tap
        // only shows the fast-click notice.
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        mView.startLoadingWitchContent("账号登录中...", 1);
        OneKeyLoginManager.getInstance().loginAuth(new LoginAuthListener() {
            @Override
            public void getLoginTokenStatus(int code, String result) {
                // Only status 1000 is taken as success; result must then parse as a JSON object
                // with a token field, and a missing field or malformed text lands in the catch
                // below.
                if (code == 1000) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String token = jsonObject.getString("token");
                        tokenCallSupremeSession(token);
                    } catch (JSONException e) {
                        SdkManager.getInstance().sendAccountEvent("event_login_oneclick", "1", "parse json error");
                        loginCallBack(1001, "parse json error");
                    }
                } else {
                    //授权失败
                    Logger.showLogI("shan yan get token error" + result);
                    // For any other status the raw SDK result is only logged, while the user gets
                    // the localized failure string.
                    loginCallBack(1001, ResUtils.getString(mActivity, "supreme_shan_yan_login_failed_error"));
                    SdkManager.getInstance().sendAccountEvent("event_login_oneclick", "1", ResUtils.getString(mActivity, "shanyan_login_get_token_failed"));
                }
            }
        });
    }


    /**
     * 用token换取session，没有session时直接完成登录
     */
    private void tokenCallSupremeSession(String token) {
        // An empty token ends the chain here with a log line, sending no request and calling no
        // loginCallBack.
        if (TextUtils.isEmpty(token)) {
            Logger.showLogI("shan yan token is null");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("client_ip", Utils.getIpAddress());
        map.put("app_id", SdkManager.getInstance().getConfig().getAppId());
        map.put("token", token);
        map.put("type", "4");
        // mBaseMap is merged last, so any base key with the same name replaces client_ip, app_id,
        // token or type set above.
        map.putAll(mBaseMap);
        HttpHelper.getInstance().postThirdLoginRequest(SHANYAN_TOKEN_ROUTER, map, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                // Success needs code to be present and equal to 0; if code is absent, the else
                // branch's getString and getInt throw JSONException out of success.
                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                    JSONObject jData = jsonObject.getJSONObject("data");
                    // With a sessionID, a second request to the session route is needed; without
                    // one, the data is applied here and the login finishes in this step.
                    if (jData.has("sessionID")) {
                        String sessionId = jData.getString("sessionID");
                        sessionCallSupremeTicket(sessionId);
                    } else {
                        refreshCacheUserModelAndIsGoToRealNamePage(jData, 5);
                    }
                } else {
                    String error = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(error, code));
                    SdkManager.getInstance().sendAccountEvent("event_login_oneclick", "1", error);
                }
            }

            @Override
            public void failed(int code, String error) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(error, code));
                SdkManager.getInstance().sendAccountEvent("event_login_oneclick", "1", error);
            }
        });
    }

    /**
     * 一键登录获取SupremeTicket
     */
    private void sessionCallSupremeTicket(String sessionId) {
        Map<String, String> map = new HashMap<>();
        map.put("client_ip", Utils.getIpAddress());
        map.put("app_id", SdkManager.getInstance().getConfig().getAppId());
        map.put("sessionId", sessionId);
        // pwd is the current epoch time in milliseconds, written as a decimal string.
        map.put("pwd", System.currentTimeMillis() + "");
        map.putAll(mBaseMap);
        HttpHelper.getInstance().postThirdLoginRequest(SHANYAN_SESSION_ROUTER, map, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                    JSONObject jData = jsonObject.getJSONObject("data");
                    refreshCacheUserModelAndIsGoToRealNamePage(jData, 5);
                    // The only success event ("0") in this class, carrying the whole response
                    // text; the direct path at the validate step sends none.
                    SdkManager.getInstance().sendAccountEvent("event_login_oneclick", "0", jsonObject.toString());
                } else {
                    String error = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(error, code));
                    SdkManager.getInstance().sendAccountEvent("event_login_oneclick", "1", error);
                }
            }

            @Override
            public void failed(int code, String error) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(error, code));
                SdkManager.getInstance().sendAccountEvent("event_login_oneclick", "1", error);
            }
        });
    }

    /**
     * 创建一键登录的隐私文字
     */
    @Override
    public PrivacyContentModel createPrivacyDialogPhoneContentModel() {
        PrivacyContentModel model = new PrivacyContentModel();
        // The phone dialog model has an empty fromPage, unlike the account model below.
        model.setFromPage("");
        model.setPreContent("请您阅读并同意");
        String appName = SdkManager.getInstance().getLoginCachesModel().getShanYanName();
        String url = SdkManager.getInstance().getLoginCachesModel().getShanYanUrl();
        // The display name comes from the login cache and is wrapped in 《》 brackets, so a cached
        // name N shows as 《N》, linked to the cached URL.
        model.setAppendContent("《" + appName + "》");
        model.setAppendUrl(url);
        model.setBehindContent("，若输入手机号未注册，将为您直接创建账号。");
        return model;
    }

    /**
     * 创建账号登录的隐私文字
     */
    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        PrivacyContentModel model = new PrivacyContentModel();
        // Only fromPage and the lead-in text are set; the append and trailing fields keep whatever
        // PrivacyContentModel starts with.
        model.setFromPage("event_login_phone_privacy_choose");
        model.setPreContent("为了更好地保障您的合法权益，进行下一步前，请您阅读并同意 ");
        return model;
    }
}
