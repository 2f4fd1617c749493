/*
 * Static helpers for login state. SdkManager and the pages call them to load a bundled login
 * config, import older saved-account lists, start one-tap login, log in from a saved session key
 * without a page, and turn a login response into the current user. Saved accounts live in
 * SharedPreferences under LOGIN_HISTORY as a JSON array ordered oldest to newest. Within this
 * class, every read goes through readHistory and every insert through putHistory, so each write
 * keeps one entry per sndaId with the latest login last. parseLoginDataToUserModel must run before
 * saveLoginDataToLocal, which reads the user it set.
 */
package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.fastjson.JSON;
import com.fenletix.core.util.fastjson.JSONArray;
import com.fenletix.supremesdk.SupremeSdkConfig;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.model.LoginUserModel;
import com.fenletix.supremesdk.model.SupremeLoginCachesModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SdkManager 和各页面共用的静态方法：本地登录配置、历史账号的读写和旧版本导入、登录数据的解析、
 * 闪验一键登录的初始化、无页面的自动登录。
 */
public class SdkActionDelegate {

    private static final String ASSETS_LOGIN_CONFIG = "supreme_login_config.json";
    private static final String LOGIN_HISTORY = "supreme_login_history";
    // 旧版本保存历史账号用的 key
    private static final String TUTANG_LOGIN_HISTORY = "tutang_login_history";
    private static final String OLD_V2_LOGIN_HISTORY = "supreme_v2_login_history";
    private static final String AUTO_LOGIN_ROUTE = "/authen/autoLogin.json";
    // 闪验初始化和取号成功的返回码
    private static final int SHANYAN_SUCCESS = 1022;

    /**
     * 读取 assets 下的登录配置（与 /authen/initialization.json 的返回相同），没有文件时什么也不做
     */
    public static void getAssetsConfig(Application application) {
        try {
            // open throws IOException when the file is absent. That lands in the catch below and
            // leaves any cached config untouched.
            InputStream inputStream = application.getAssets().open(ASSETS_LOGIN_CONFIG);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            String config = outputStream.toString("UTF-8");
            // An empty file is skipped, so an existing cached config is not replaced with an empty
            // string.
            if (!TextUtils.isEmpty(config)) {
                SdkManager.getInstance().setCacheLoginConfig(config);
            }
        } catch (IOException e) {
            Logger.showLogI("no assets login config");
        }
    }

    /**
     * 导入旧版本(TuTang)保存的历史账号
     */
    public static void checkTuTangHistoryAndSave() {
        importOldHistory(TUTANG_LOGIN_HISTORY);
    }

    /**
     * 导入 v2 版本保存的历史账号
     */
    public static void checkSdkOldV2VersionHistoryAndSave() {
        importOldHistory(OLD_V2_LOGIN_HISTORY);
    }

    /**
     * 旧的历史账号排在现有历史账号之前，同一个 sndaId 保留现有的；导入后删除旧的记录
     */
    private static void importOldHistory(String oldKey) {
        Context context = SdkManager.getInstance().getApplication();
        List<HistoryAccountModel> history = readHistory(context, oldKey);
        // An empty or unreadable old key returns here and leaves the current history untouched.
        if (history.isEmpty()) {
            return;
        }
        // Example: old [A, B] and current [B2, C], where B2 shares B's sndaId. Putting B2 drops B
        // and appends B2, then C is appended, giving [A, B2, C].
        for (HistoryAccountModel model : readHistory(context, LOGIN_HISTORY)) {
            putHistory(history, model);
        }
        SpUtils.setSpString(context, LOGIN_HISTORY, JSON.toJSONString(history));
        // Clearing the old key makes a second call return early, so the import happens only once.
        SpUtils.setSpString(context, oldKey, "");
        Logger.showLogI("old login history imported, size=" + history.size());
    }

    /**
     * 初始化闪验，取号成功后打开一键登录并缓存脱敏手机号、协议名称和协议地址
     */
    public static void initShanYan(Context context, String shanYanAppId) {
        OneKeyLoginManager.getInstance().init(context, shanYanAppId, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                // Both steps must return SHANYAN_SUCCESS. Any other code logs and stops, leaving
                // isShanYanConfigSuccess unchanged.
                if (code != SHANYAN_SUCCESS) {
                    Logger.showLogI("shan yan init failed," + result);
                    return;
                }
                // Phone info is requested only after init succeeds, because the lookup runs inside
                // the init callback.
                OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                    @Override
                    public void getPhoneInfoStatus(int code, String result) {
                        if (code != SHANYAN_SUCCESS) {
                            Logger.showLogI("shan yan get phone info failed," + result);
                            return;
                        }
                        try {
                            // Only this constructor can throw here; optString returns an empty
                            // string for a missing key.
                            JSONObject jsonObject = new JSONObject(result);
                            SupremeLoginCachesModel cachesModel = SdkManager.getInstance().getLoginCachesModel();
                            cachesModel.setShanYanNumber(jsonObject.optString("number"));
                            cachesModel.setShanYanName(jsonObject.optString("protocolName"));
                            cachesModel.setShanYanUrl(jsonObject.optString("protocolUrl"));
                            // Set last, so the flag becomes true only after all three fields were
                            // stored.
                            SdkManager.getInstance().getViewManager().getLoginSwitchModel().isShanYanConfigSuccess = true;
                        } catch (JSONException e) {
                            Logger.showLogI("shan yan phone info parse error");
                        }
                    }
                });
            }
        });
    }

    /**
     * 最近一条带自动登录 session key 的历史账号，没有时返回 null
     */
    public static HistoryAccountModel getAutoHistoryModel(Context context) {
        List<HistoryAccountModel> history = readHistory(context, LOGIN_HISTORY);
        // Walks from the end because the last entry is the most recent. For example, [A with a
        // key, B with an empty key] returns A, and an empty list returns null.
        for (int i = history.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(history.get(i).getAutoSessionKey())) {
                return history.get(i);
            }
        }
        return null;
    }

    /**
     * 不打开页面，用历史账号的 session key 自动登录（与 HistoryPresenter.autoLogin 是同一个请求）
     */
    public static void autoLoginWithNoPage(final HistoryAccountModel historyAccountModel, Activity activity) {
        // historyAccountModel must be non-null, because its session key and type are read
        // directly.
        Map<String, String> map = new HashMap<>();
        map.put("appId", SdkManager.getInstance().getConfig().getAppId());
        map.put("areaId", "");
        map.put("productId", "");
        map.put("productVersion", "");
        // Fixed protocol values are sent as they stand; only appId, the session key, deviceID and
        // the device fields vary.
        map.put("version", "21");
        map.put("autoLoginSessionKey", historyAccountModel.getAutoSessionKey());
        map.put("locale", "zh_CN");
        map.put("tag", "20");
        map.put("frameType", "3");
        map.put("notgt", "1");
        map.put("authenSource", "1");
        map.put("supremesdk", "1");
        map.put("Gversion", "23");
        // Falls back to an empty string when no device id is stored.
        map.put("deviceID", EnvPool.getInstance().getStringEnv("device_id", ""));
        map.put("OSType", "android");
        map.put("OSVersion", Build.VERSION.RELEASE);
        map.put("MobileType", Utils.getDeviceType());
        map.put("sdkType", "supremesdk");
        map.put("SdkVersion", "2.22.0");

        HttpHelper.getInstance().getLoginRequest(AUTO_LOGIN_ROUTE, map, new PackNetCallBack() {
            @Override
            public void success(JSONObject response) throws JSONException {
                // A missing return_code fails has(), so the else branch calls getInt on it, which
                // throws JSONException out of success.
                if (response.has("return_code") && response.getInt("return_code") == 0) {
                    JSONObject data = response.getJSONObject("data");
                    // The saved entry takes its type from historyAccountModel, so the account
                    // keeps its original login way.
                    parseLoginDataToUserModel(data, historyAccountModel.getType());
                    saveLoginDataToLocal();
                    // optInt also reads a numeric string, so "0" counts as well. An absent key
                    // skips the real-name step and reports success.
                    if (data.has("RealNameStatus") && data.optInt("RealNameStatus") == 0) {
                        // 未实名，打开实名页面，实名成功后由页面回调 1000
                        DialogManager.getInstance().dismissSupremeDialog();
                        SdkManager.getInstance().showLoginDialog(ViewManager.VIEW_TYPE_REAL_NAME, false, false);
                    } else {
                        // On success the game gets code 1000, with the raw data JSON as the
                        // message.
                        SdkManager.getInstance().callBackRunOnUiThread(1000, data.toString());
                        SdkManager.getInstance().showLoginResult();
                    }
                } else {
                    // If return_message is absent, getString throws JSONException, and
                    // autoLoginFailed is not reached from here.
                    autoLoginFailed(response.getInt("return_code"), response.getString("return_message"));
                }
            }

            @Override
            public void failed(int code, String msg) {
                autoLoginFailed(code, msg);
            }
        });
    }

    /**
     * Shows the failure in the UI, then reports 1001 to the game with the message, or with text
     * built from the code when the message is empty.
     */
    private static void autoLoginFailed(int code, String msg) {
        SdkManager.getInstance().showLoginFailed(code, msg);
        SdkManager.getInstance().callBackRunOnUiThread(1001, showCodeOrMessage(msg, code));
    }

    /**
     * 调用 init 时没有传入配置时使用的默认配置
     */
    public static SupremeSdkConfig getSupremeSdkConfig() {
        // Returns a new instance on each call, so changes to one result do not reach another.
        return new SupremeSdkConfig();
    }

    /**
     * 把登录接口返回的 data 转成当前登录用户
     */
    public static void parseLoginDataToUserModel(JSONObject data, int loginWay) {
        // Always builds a new model that replaces the previous user. Missing keys give empty
        // strings and 0; for example, a response without userAge sets 0.
        LoginUserModel loginUserModel = new LoginUserModel();
        loginUserModel.setSndaId(data.optString("sndaId"));
        loginUserModel.setTgt(data.optString("tgt"));
        loginUserModel.setAccountName(data.optString("accountName"));
        loginUserModel.setAutoSessionKey(data.optString("autoLoginSessionKey"));
        // optString turns a numeric value into text, so 1 and "1" both store "1".
        loginUserModel.setRealNameStatus(data.optString("RealNameStatus"));
        loginUserModel.setIsAdult(data.optInt("isAdult"));
        loginUserModel.setUserAge(data.optInt("userAge"));
        loginUserModel.setType(loginWay);
        SdkManager.getInstance().setLoginModel(loginUserModel);
    }

    /**
     * 把当前登录用户存入历史账号，最新的在最后，同一个 sndaId 只保留一条
     */
    public static void saveLoginDataToLocal() {
        LoginUserModel loginUserModel = SdkManager.getInstance().getLoginModel();
        // Precondition: a current login model exists. An empty sndaId means nothing is saved,
        // since sndaId is the dedupe key.
        if (TextUtils.isEmpty(loginUserModel.getSndaId())) {
            return;
        }
        HistoryAccountModel historyAccountModel = new HistoryAccountModel();
        historyAccountModel.setSndaId(loginUserModel.getSndaId());
        historyAccountModel.setAccountName(loginUserModel.getAccountName());
        historyAccountModel.setAutoSessionKey(loginUserModel.getAutoSessionKey());
        historyAccountModel.setType(loginUserModel.getType());
        if (loginUserModel.getType() == 2) {
            // 不保存真实密码，用 session key 占位
            historyAccountModel.setPassword(loginUserModel.getAutoSessionKey());
        }
        Context context = SdkManager.getInstance().getApplication();
        // Example: with saved [A, B, C], logging in as B again gives [A, C, B].
        List<HistoryAccountModel> history = readHistory(context, LOGIN_HISTORY);
        putHistory(history, historyAccountModel);
        SpUtils.setSpString(context, LOGIN_HISTORY, JSON.toJSONString(history));
    }

    /**
     * 本地保存的历史账号，按保存顺序（最后一条是最近登录的）
     */
    public static List<HistoryAccountModel> getNewVersionHistory(Context context) {
        // Returns a fresh list on each call; changing it does not touch storage.
        return readHistory(context, LOGIN_HISTORY);
    }

    /**
     * 有提示文字时显示文字，否则显示错误码
     */
    public static String showCodeOrMessage(String message, int code) {
        // Example: an empty message with code 500 gives the code text, while a message "Timeout"
        // is returned as is.
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        return "请求失败，错误码：" + code;
    }

    /**
     * 读出 SP 中保存的历史账号，没有或数据异常时返回空列表
     */
    private static List<HistoryAccountModel> readHistory(Context context, String key) {
        List<HistoryAccountModel> history = new ArrayList<>();
        // Entries parsed before a failure stay in the list, so a half-bad array returns its good
        // prefix.
        try {
            String historyString = SpUtils.getSpString(context, key, "");
            if (!TextUtils.isEmpty(historyString)) {
                JSONArray jsonArray = JSON.parseArray(historyString);
                for (int i = 0; i < jsonArray.size(); i++) {
                    // Each element is serialized back to a string, then parsed into a
                    // HistoryAccountModel.
                    history.add(JSON.parseObject(jsonArray.getString(i), HistoryAccountModel.class));
                }
            }
        } catch (RuntimeException e) {
            Logger.showLogI("read login history error," + key);
        }
        return history;
    }

    /**
     * 删掉同一个 sndaId 的旧记录，再加到最后
     */
    private static void putHistory(List<HistoryAccountModel> history, HistoryAccountModel model) {
        Iterator<HistoryAccountModel> iterator = history.iterator();
        while (iterator.hasNext()) {
            // TextUtils.equals treats two null ids as equal, so such entries also replace each
            // other.
            if (TextUtils.equals(iterator.next().getSndaId(), model.getSndaId())) {
                iterator.remove();
            }
        }
        // Appending keeps the list in login order, with the newest last.
        history.add(model);
    }
}
