/*
 * Runs password login for the account dialog. accountLogin checks the input, merges the shared
 * base parameters with fixed request fields, and posts them through HttpHelper. On return_code 0
 * the data object goes to refreshCacheUserModelAndIsGoToRealNamePage; any other code, or a
 * transport failure, goes to loginCallBack with 1001. Each outcome sends an event_login_pass event
 * with status 0 or 1, and a call made while isLogging is set only shows the fast-click notice.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;

import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.AccountView;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
* @Description: 账号登录
*/
public class AccountPresenter extends BaseLoginPresenter<AccountView> {

    private final static String ACCOUNT_LOGIN_ROUTE = "/authen/staticLogin.json";

    public AccountPresenter(AccountView view) {
        super(view);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // Third-party login models are refreshed right after the base init.
        refreshLoginThirdModel(2);
    }

    public void accountLogin(String account, String password) {
        // The flag is set before validation, so each early return below must clear it, or later
        // attempts would be refused as fast clicks.
        if (isLogging) {
            showFastClick();
            return;
        } else {
            isLogging = true;
        }
        // Empty input returns silently with no loader or message. Whitespace-only input passes
        // this check and is trimmed to an empty string when it is sent.
        if (account.isEmpty()) {
            isLogging = false;
            return;
        }
        if (password.isEmpty()) {
            isLogging = false;
            return;
        }
        mView.startLoadingWitchContent("账号登录中...", 1);
        Map<String, String> tokenParams = new HashMap<>();
        // Base parameters are copied first, so the fixed fields below override any key with the
        // same name.
        tokenParams.putAll(mBaseMap);
        tokenParams.put("productId", "");
        tokenParams.put("productVersion", Utils.getVerName(mActivity));
        tokenParams.put("inputUserId", account.trim());
        tokenParams.put("password", password.trim());
        tokenParams.put("version", "21");
        tokenParams.put("locale", "zh_CN");
        tokenParams.put("tag", "20");
        tokenParams.put("frameType", "3");
        tokenParams.put("autoLoginFlag", "1");
        tokenParams.put("authenSource", "1");
        tokenParams.put("supremesdk", "1");
        tokenParams.put("Gversion", "23");
        HttpHelper.getInstance().postLoginRequest(ACCOUNT_LOGIN_ROUTE,
                tokenParams,
                new PackNetCallBack() {
                    @Override
                    public void success(JSONObject response) throws JSONException {
                        // A response without return_code takes the failure branch, which then
                        // reads return_message and return_code; getString and getInt throw
                        // JSONException if either is absent.
                        if (response.has("return_code") && response.getInt("return_code") == 0) {
                            JSONObject data = response.getJSONObject("data");
                            SdkManager.getInstance().sendAccountEvent("event_login_pass", "0", data.toString());
                            refreshCacheUserModelAndIsGoToRealNamePage(data, 2);
                        } else {
                            String message = response.getString("return_message");
                            int code = response.getInt("return_code");
                            loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                            SdkManager.getInstance().sendAccountEvent("event_login_pass", "1", response.toString());
                        }
                    }

                    @Override
                    public void failed(int code, String message) {
                        // Uses the same 1001 code as a server rejection, so the two cases differ
                        // only in the message text.
                        loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                        SdkManager.getInstance().sendAccountEvent("event_login_pass", "1", message);
                    }
                });
    }

    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        PrivacyContentModel privacyContentModel = new PrivacyContentModel();
        privacyContentModel.setFromPage("event_login_pass_window_privacy_choose");
        privacyContentModel.setPreContent("为了更好地保障您的合法权益，进行下一步前，请您阅读并同意 ");
        return privacyContentModel;
    }
}
