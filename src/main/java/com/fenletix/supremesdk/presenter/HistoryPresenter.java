/*
 * Backs the account-switch page. On init it loads the saved account history in reverse order,
 * masks type 5 phone numbers and shortens type 2 passwords for display, and it maps each login
 * type to an icon resource name. The page picks an entry with setModel before logging in:
 * autoLogin then sends that entry's auto-login session key by GET, while accountLogin posts its
 * name and password. Both pass the data of a successful result to
 * refreshCacheUserModelAndIsGoToRealNamePage with the entry's type, and both report any failure to
 * loginCallBack as 1001. deleteLocalAccountHistory removes an entry from the in-memory list and
 * from the stored JSON history.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.fastjson.JSON;
import com.fenletix.core.util.fastjson.JSONArray;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.HistoryView;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.HistoryAccountModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换账号页面中间件
 */
public class HistoryPresenter extends BaseLoginPresenter<HistoryView> {

    /**
     * Password login route used by accountLogin.
     */
    private static final String ACCOUNT_LOGIN_ROUTE = "/authen/staticLogin.json";
    /**
     * Entry selected on the page. Both login methods read this field directly rather than through
     * getModel, so it must be set first.
     */
    private HistoryAccountModel mModel;
    private List<HistoryAccountModel> mModelList;
    /**
     * Maps a login type to a drawable name; types 1 and 5 share the phone icon.
     */
    private Map<Integer, String> loginTypeAndIcon = new HashMap<>();

    public HistoryPresenter(HistoryView view) {
        super(view);
    }

    /**
     * Fills the defaults only while the map is empty, so repeated calls keep any entries merged in
     * through setLoginTypeAndIcon.
     */
    private Map<Integer, String> initLoginTypeAndIcon() {
        if (loginTypeAndIcon == null) {
            loginTypeAndIcon = new HashMap<>();
        }
        if (loginTypeAndIcon.isEmpty()) {
            loginTypeAndIcon.put(1, "supreme_history_phone_icon");
            loginTypeAndIcon.put(3, "supreme_history_qq_icon");
            loginTypeAndIcon.put(4, "supreme_history_wechat_icon");
            loginTypeAndIcon.put(6, "supreme_history_taptap_icon");
            loginTypeAndIcon.put(7, "supreme_history_douyin_icon");
            loginTypeAndIcon.put(5, "supreme_history_phone_icon");
            loginTypeAndIcon.put(2, "supreme_history_account_icon");
        }
        return loginTypeAndIcon;
    }

    public Map<Integer, String> getLoginTypeAndIcon() {
        return initLoginTypeAndIcon();
    }

    /**
     * Merges into the defaults rather than replacing them: keys in the given map override, and
     * other types keep their default icon.
     */
    public void setLoginTypeAndIcon(Map<Integer, String> loginTypeAndIcon) {
        getLoginTypeAndIcon().putAll(loginTypeAndIcon);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        initLoginTypeAndIcon();
        mModelList = new ArrayList<>();
        List<HistoryAccountModel> historyAccountList =
                SdkActionDelegate.getNewVersionHistory(activity);
        // Walks the stored list from its end, so mModelList holds the entries in reverse; for
        // example, [A, B, C] becomes [C, B, A].
        for (int i = historyAccountList.size(); i > 0; i--) {
            HistoryAccountModel model = historyAccountList.get(i - 1);
            // Type 5 names keep characters 0 to 2 and 7 to 10 around a fixed mask, so 12345678901
            // becomes 123****8901.
            if (model.getType() == 5) {
                String phoneNum = model.getAccountName();
                model.setAccountName(phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, 11));
            }
            // Type 2 passwords longer than 6 characters are cut to their first 6; shorter ones stay
            // as they are.
            if (model.getType() == 2 && model.getPassword().length() > 6) {
                String password = model.getPassword().substring(0, 6);
                model.setPassword(password);
            }

            mModelList.add(model);
        }
    }

    /**
     * Created lazily so callers get an empty list rather than null before init.
     */
    public List<HistoryAccountModel> getModelList() {
        if (mModelList == null) {
            mModelList = new ArrayList<>();
        }
        return mModelList;
    }

    public void setModelList(List<HistoryAccountModel> modelList) {
        this.mModelList = modelList;
    }

    /**
     * Returns an empty model rather than null when no entry has been selected.
     */
    public HistoryAccountModel getModel() {
        if (mModel == null) {
            mModel = new HistoryAccountModel();
        }
        return mModel;
    }

    public void setModel(HistoryAccountModel model) {
        this.mModel = model;
    }

    /**
     * 从本地存储中删除指定账号
     *
     * @param deletedAccountModel 删除的账号
     */
    public void deleteLocalAccountHistory(HistoryAccountModel deletedAccountModel) {
        // The in-memory entry is removed by equals, while the stored record is matched by sndaId.
        mModelList.remove(deletedAccountModel);
        JSONArray jsonArray =
                JSON.parseArray(
                        SpUtils.getSpString(
                                mActivity.getApplicationContext(),
                                "supreme_login_history",
                                ""));
        // 删除指定账号
        int pos = -1;
        // Only the first stored record with the same sndaId is removed; with no match, the array
        // is written back unchanged.
        for (int i = 0, len = jsonArray.size(); i < len; i++) {
            HistoryAccountModel accountModel =
                    JSON.parseObject(jsonArray.getString(i), HistoryAccountModel.class);
            if (deletedAccountModel.getSndaId().equals(accountModel.getSndaId())) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            jsonArray.remove(pos);
        }
        String newSp = JSON.toJSONString(jsonArray);
        Logger.showLogI("sp json updated, size=" + jsonArray.size());
        SpUtils.setSpString(mActivity, "supreme_login_history", newSp);
    }

    /**
     * 执行单点登录并判断是否登录成功
     *
     * @param activity 当前上下文
     */
    public void autoLogin(Activity activity) {

        // autoLogin neither checks nor sets isLogging, and it builds its parameters from scratch
        // instead of copying mBaseMap, so no channelId is sent.
        mView.startLoadingWitchContent("账号登录中...", 1);
        Map<String, String> map = new HashMap<>();
        // 自动登录请求参数
        map.put("appId", SdkManager.getInstance().getConfig().getAppId());
        map.put("areaId", "");
        map.put("productId", "");
        map.put("productVersion", "");
        map.put("version", "21");
        // Session key stored on the selected history entry.
        map.put("autoLoginSessionKey", mModel.mAutoSessionKey);
        map.put("locale", "zh_CN");
        map.put("tag", "20");
        map.put("frameType", "3");
        map.put("notgt", "1");
        map.put("authenSource", "1");
        map.put("supremesdk", "1");
        map.put("Gversion", "23");
        map.put("deviceID", EnvPool.getInstance().getStringEnv("device_id", ""));
        map.put("OSType", "android");
        map.put("OSVersion", Build.VERSION.RELEASE);
        map.put("MobileType", Utils.getDeviceType());
        map.put("sdkType", "supremesdk");
        map.put("SdkVersion", "2.22.0");

        // Sent as a GET, unlike the POST used by accountLogin.
        HttpHelper.getInstance()
                .getLoginRequest(
                        "/authen/autoLogin.json",
                        map,
                        new PackNetCallBack() {
                            @Override
                            public void success(JSONObject response) throws JSONException {
                                if (response.has("return_code")
                                        && response.getInt("return_code") == 0) {
                                    JSONObject data = response.getJSONObject("data");
                                    SdkManager.getInstance().sendAccountEvent("event_login_history_account", "0", data.toString());
                                    // The response data and the selected entry's login type are
                                    // handed to refreshCacheUserModelAndIsGoToRealNamePage.
                                    refreshCacheUserModelAndIsGoToRealNamePage(
                                            data, mModel.getType());

                                } else {
                                    String errorMessage = response.getString("return_message");
                                    int errorCode = response.getInt("return_code");

                                    // 1001 ends loading and shows the message without calling the
                                    // global callback.
                                    loginCallBack(
                                            1001,
                                            SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode));
                                    // For -10515005 the message is also shown through the view's
                                    // own toast, and the view switches to the login page.
                                    if (response.getInt("return_code") == -10515005) {
                                        mView.showToast(errorMessage);
                                        mView.showLoginPage();
                                    }
                                    SdkManager.getInstance().sendAccountEvent("event_login_history_account", "1", errorMessage);
                                }
                            }

                            @Override
                            public void failed(int errorCode, String failedDes) {
                                loginCallBack(
                                        1001,
                                        SdkActionDelegate.showCodeOrMessage(failedDes, errorCode));
                                SdkManager.getInstance().sendAccountEvent("event_login_history_account", "1", failedDes);
                            }
                        });
    }

    /**
     * 发送账号登录请求
     */
    public void accountLogin() {
        if (isLogging) {
            showFastClick();
            return;
        } else {
            isLogging = true;
        }
        // Both the name and the password must be non-empty for a request to be sent, else the flag
        // is cleared again. They are trimmed before they are sent.
        if (!TextUtils.isEmpty(mModel.getAccountName())
                && !TextUtils.isEmpty(mModel.getPassword())) {

            mView.startLoadingWitchContent("账号登录中...", 1);

            Map<String, String> map = new HashMap<>();
            map.putAll(mBaseMap);
            map.put("productId", "");
            // productVersion is the app's version name here, while autoLogin sends it empty.
            map.put("productVersion", Utils.getVerName(mActivity));
            // 用户名
            map.put("inputUserId", mModel.getAccountName().trim());
            // 密码
            map.put("password", mModel.getPassword().trim());
            map.put("version", "21");
            map.put("locale", "zh_CN");
            map.put("tag", "20");
            map.put("frameType", "3");
            map.put("autoLoginFlag", "1");
            map.put("authenSource", "1");
            map.put("supremesdk", "1");
            map.put("Gversion", "23");

            HttpHelper.getInstance()
                    .postLoginRequest(
                            ACCOUNT_LOGIN_ROUTE,
                            map,
                            new PackNetCallBack() {
                                @Override
                                public void success(JSONObject response) throws JSONException {
                                    if (response.has("return_code")
                                            && response.getInt("return_code") == 0) {
                                        JSONObject data = response.getJSONObject("data");
                                        SdkManager.getInstance().sendAccountEvent("event_login_history_account", "0", data.toString());
                                        // Same success handling as autoLogin, using the type of
                                        // the selected entry.
                                        refreshCacheUserModelAndIsGoToRealNamePage(
                                                data, mModel.getType());
                                    } else {
                                        String errorMessage = response.getString("return_message");
                                        int errorCode = response.getInt("return_code");
                                        loginCallBack(
                                                1001,
                                                SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode));
                                        SdkManager.getInstance().sendAccountEvent("event_login_history_account", "1", errorMessage);
                                    }
                                }

                                @Override
                                public void failed(int errorCode, String failedDes) {

                                    loginCallBack(
                                            1001,
                                            SdkActionDelegate.showCodeOrMessage(
                                                    failedDes, errorCode));
                                    SdkManager.getInstance().sendAccountEvent("event_login_history_account", "1", failedDes);
                                }
                            });
        } else {
            // No request is sent and nothing is shown to the user in this case.
            isLogging = false;
        }
    }
}
