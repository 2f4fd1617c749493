/*
 * Central singleton that ties the SDK's startup, login, payment, account switching and third-party
 * binding to the host game. initApplication stores the Application and restores the last server
 * login config from shared preferences, or has SdkActionDelegate read the assets config.
 * init(activity, config) then runs once: it imports history accounts, loads privacy flags,
 * prepares PaySingleManager, reports code 800, parses the cached config and requests a fresh one.
 * login, pay and bindPhone are gated on isInited(), and pay and bindPhone also on isLogin().
 * Results reach the game through mGlobalCallBack on the current Activity's UI thread, so the
 * callback should be set before init or the 800 result is only logged.
 */
package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.gs.sdk.ActivityCallbackAdapter;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.GSActivityUtils;
import com.fenletix.core.util.dev.SDKParams;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.fastjson.JSON;
import com.fenletix.core.util.gson.GsonUtils;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.SupremeSdkConfig;
import com.fenletix.supremesdk.SupremeSdkPayParams;
import com.fenletix.supremesdk.common.EncryptUtils;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.model.LoginUserModel;
import com.fenletix.supremesdk.model.SdkPayConfigModel;
import com.fenletix.supremesdk.model.SupremeLoginCachesModel;
import com.fenletix.supremesdk.model.SupremePayCachesModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.view.widget.LoginSuccessView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK的管理类，是调用SDK时，必要的一步，App启动时，调用initApplication初始化Application
 * 游戏Activity或者一些可以访问到游戏Activity的地方，初始化Activity,sdk依赖的数据，加载配置信息，三方SDK初始化
 * 提供SDK需要的参数，接口回调等信息的全局支持。
 */
public class SdkManager {

    /**
     * Set by init, or filled lazily in getActivity from the top Activity; every dialog, toast and
     * UI-thread post goes through it.
     */
    public Activity mActivity;
    public Application mApplication;
    /**
     * Last welcome banner built in showLoginResult; logoutAccount and switchAccount close it.
     */
    private LoginSuccessView loginSuccessView;

    /**
     * Set true when callBackRunOnUiThread gets code 1000 and false by switchAccount; isLogin()
     * also clears it whenever the login model has no sndaId.
     */
    private boolean isLogin = false;
    /**
     * Set in initData; a second init call returns early, and login and pay do nothing until it is
     * true.
     */
    private boolean isInited = false;

    /**
     * Only stored and read through its two accessors in this class.
     */
    private boolean isShowFloatWindowSwitchBt = false;

    //缓存loginConfig
    private String mCacheLoginConfig;
    /**
     * Created on first use by getFenleTixLifeCircleManager; initData seeds it with the screen
     * width, height and orientation.
     */
    private FenleTixLifeCircleManager mFenleTixLifeCircleManager;
    //传入的一些参数
    private SupremeSdkConfig mConfig;
    /**
     * Receives every result code and event report; while it is null, results from
     * callBackRunOnUiThread are logged and dropped.
     */
    private SupremeCallBack mGlobalCallBack;
    private SupremeLoginCachesModel mLoginCachesModel;
    /**
     * Replaced with a new instance on each cashier payment; the pay-type response is attached to
     * it before the pay dialog opens.
     */
    private SupremePayCachesModel mPayCachesModel;
    /**
     * Loaded in initData from the "shanyan_privacy" preference, default false.
     */
    private boolean isShanYanPrivacyCheck = false;
    /**
     * Loaded in initData from the "login_other_privacy" preference, default false.
     */
    private boolean isLoginOtherPrivacyCheck = false;
    /**
     * Created lazily by getViewManager; its logout-call flag decides whether login() auto-logs in
     * or shows the dialog.
     */
    private ViewManager mViewManager;
    /**
     * Stays null until setLoginModel; getLoginModel hides the null behind an empty model.
     */
    private LoginUserModel mLoginModel;
    /**
     * Entries are unique by view resource id; addThirdLoginView replaces a duplicate.
     */
    private List<ThirdModel> mLoginThirdModels = new ArrayList<>();

    /**
     * The holder class is initialised only on first access, and JVM class initialisation creates
     * INSTANCE exactly once.
     */
    public static SdkManager getInstance() {
        return SdkManagerHolder.INSTANCE;
    }

    /**
     * Private so the holder's instance is the only one.
     */
    private SdkManager() {

    }

    /**
     * @param application 必须传入Application
     */
    public void initApplication(Application application) {
        // Stored first so getApplication returns this context for the preference read below.
        setApplication(application);
        // "login_config" holds the last successful server response, written by
        // setCacheLoginConfig.
        String cacheLoginConfig = SpUtils.getSpString(application, "login_config", "");
        if (!TextUtils.isEmpty(cacheLoginConfig)) {
            // setCacheLoginConfig also writes the value back to preferences, so the cached copy is
            // rewritten unchanged.
            getInstance().setCacheLoginConfig(cacheLoginConfig);
            Logger.showLogI("本地缓存数据是:" + cacheLoginConfig);
        } else {
            //获取assets下的文件配置信息,看是否是本地配置
            SdkActionDelegate.getAssetsConfig(application);
        }
    }

    /**
     * Any exception from ViewManager's parse is caught and logged, so a missing or malformed
     * cached config never aborts init; the raw text is logged only when non-empty.
     */
    private void parseLoginConfigFromCache() {
        try {
            getViewManager().parseLoginConfig(getCacheLoginConfig());
        } catch (Exception e) {
            if (!TextUtils.isEmpty(getCacheLoginConfig())) {
                Logger.showLogI(getCacheLoginConfig());
            }
            Logger.showLogI("parse login config error");
        }
    }

    /**
     * 初始化SDK
     */
    public void init(Activity activity, SupremeSdkConfig config) {
        // A null activity returns silently, before even the call event is sent.
        if (activity == null) {
            return;
        }
        // Reported on every call, including repeated ones, because it comes before the init guard.
        sendBaseEvent("event_init_supremesdk_api_call", "", "");
        // A repeated call keeps the activity and config from the first call.
        if (isInited()) {
            Logger.showLogI("sdk init repeat");
            return;
        }
        // Activity and config must be set before initData, which reads the Activity's resources
        // and passes getConfig() to PaySingleManager.
        setActivity(activity);
        setConfig(config);
        initData();
        // The cached config is parsed before the network request so login views have a config at
        // once; a successful response overwrites and reparses it later.
        parseLoginConfigFromCache();
        // Asynchronous; init returns before the server answers.
        initLoginConfig();
        initShanYanConfig();
        initFENLETIXListener();
        // Lifecycle listeners start only after the first-run data and config are in place.
        getFenleTixLifeCircleManager().initLifeCircleListener();
    }

    /**
     * Marks the SDK initialised before posting code 800, so a game handler reacting to 800 already
     * sees isInited() true and can call login or pay.
     */
    private void initData() {
        //v2历史数据获取
        SdkActionDelegate.checkTuTangHistoryAndSave();
        // Second history import, run after the first and before any login state is read.
        SdkActionDelegate.checkSdkOldV2VersionHistoryAndSave();
        setShanYanPrivacyCheck(SpUtils.getSpBoolean(getApplication(), "shanyan_privacy", false));
        setLoginOtherPrivacyCheck(SpUtils.getSpBoolean(getApplication(), "login_other_privacy", false));
        //支付相关的,做一下初始化
        PaySingleManager.getInstance().init(getConfig());
        sendBaseEvent("event_init_supremesdk_base_data", "", "");
        setInited(true);
        // Records the screen size in dp and the orientation at init time so the lifecycle manager
        // has a baseline.
        Configuration configuration = getActivity().getResources().getConfiguration();
        getFenleTixLifeCircleManager().setCurrentWidthDp(configuration.screenWidthDp);
        getFenleTixLifeCircleManager().setCurrentHeightDp(configuration.screenHeightDp);
        getFenleTixLifeCircleManager().setCurrentOrientation(configuration.orientation);
        // Posted on the UI thread, and only if the global callback was set before init.
        callBackRunOnUiThread(800, "init success");
        sendBaseEvent("event_init_supremesdk", "0", "初始化成功");
    }

    /**
     * 获取后台的配置信息
     */
    private void initLoginConfig() {
        // Only appId and channelId are sent; this request carries no signature.
        Map<String, String> params = new HashMap<>();
        params.put("appId", getConfig().getAppId());
        params.put("channelId", getConfig().getChannelId());
        HttpHelper.getInstance().postLoginRequest("/authen/initialization.json", params, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                // Accepted only when return_code is present and equals 0; the whole response is
                // then cached in memory and preferences and reparsed, so the next launch starts
                // from it.
                if (jsonObject.has("return_code") && jsonObject.getInt("return_code") == 0) {
                    setCacheLoginConfig(jsonObject.toString());
                    parseLoginConfigFromCache();
                    Logger.showLogI("sdk login init success");
                    sendBaseEvent("event_init_supremesdk_configure_get", "0", "sdk login get success");
                } else {
                    Logger.showLogI("init failed,parse json error");
                    sendBaseEvent("event_init_supremesdk_configure_get", "1", "parse json error");
                }
            }

            @Override
            public void failed(int code, String msg) {
                // On network failure the config parsed from cache stays in use.
                Logger.showLogI("init failed," + msg);
                sendBaseEvent("event_init_supremesdk_configure_get", "1", msg);
            }
        });
    }


    /**
     * ShanYan is initialised only when the config carries a non-empty ShanYan app id.
     */
    private void initShanYanConfig() {
        if (!TextUtils.isEmpty(getConfig().getShanYanAppId())) {
            SdkActionDelegate.initShanYan(getApplication(), getConfig().getShanYanAppId());
        }
    }

    private void initFENLETIXListener() {
        // Registered with FENLETIX; onResume does nothing and onDestroy closes the three SDK
        // dialogs that exist.
        FENLETIX.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onResume() {
            }

            @Override
            public void onDestroy() {
                //Activity销毁时关闭所有弹窗
                if (DialogManager.getInstance().getSupremePayDialog() != null) {
                    DialogManager.getInstance().getSupremePayDialog().dismiss();
                }
                if (DialogManager.getInstance().getSupremeLoadingDialog() != null) {
                    DialogManager.getInstance().getSupremeLoadingDialog().dismiss();
                }
                if (DialogManager.getInstance().getSupremeLoginDialog() != null) {
                    DialogManager.getInstance().getSupremeLoginDialog().dismiss();
                }

            }
        });
    }

    /**
     * 调用SDK的登录入口
     */
    public void login() {
        if (isInited()) {
            sendAccountEvent("event_login_supremeapi_called", "", "");
            // An open login dialog means a login is already in progress, so a second call returns
            // without opening another.
            if (DialogManager.getInstance().getSupremeLoginDialog() != null) {
                return;
            }

            // The stored account used for automatic login; null when none is saved.
            HistoryAccountModel historyAccountModel = SdkActionDelegate.getAutoHistoryModel(getApplication());
            // The logout-call flag is set by switchAccount, showLoginFailed and showLoginDialog;
            // example: after switchAccount with a saved account, the dialog opens with
            // isLogoutCall true instead of logging in automatically.
            if (mViewManager.isLogoutCall()) {
                //主动切换的不要直接登录
                if (historyAccountModel == null) {
                    showLoginDialog(ViewManager.VIEW_TYPE_LOGIN, false, false);
                } else {
                    showLoginDialog(ViewManager.VIEW_TYPE_LOGIN, false, true);
                }
            } else {
                // Without a logout request, a saved account logs in without showing the login
                // page.
                if (historyAccountModel != null) {
                    autoLogin(historyAccountModel, getActivity());
                } else {
                    showLoginDialog(ViewManager.VIEW_TYPE_LOGIN, false, false);
                }
            }
        } else {
            Logger.showLogD("sdk has not init");
        }
    }


    /**
     * autoLogin,可以指定Activity
     */
    public void autoLogin(HistoryAccountModel historyAccountModel, Activity activity) {
        // The progress text falls back from account name to sndaId to autoSessionKey; example:
        // empty name and sndaId "42" shows "42".
        sendAccountEvent("event_login_auto_called", "", "");
        String showMsg = historyAccountModel.getAccountName();
        if (TextUtils.isEmpty(showMsg)) {
            showMsg = historyAccountModel.getSndaId();
        }
        if (TextUtils.isEmpty(showMsg)) {
            showMsg = historyAccountModel.getAutoSessionKey();
        }
        DialogManager.getInstance().showSupremeDialog(activity, showMsg, 2);
        SdkActionDelegate.autoLoginWithNoPage(historyAccountModel, activity);
    }

    /**
     * 显示登录成功后的回调处理
     */
    public void showLoginResult() {
        // Closes the progress dialog and the login dialog, and clears the logout-call flag so the
        // next login() may auto-login again.
        DialogManager.getInstance().dismissSupremeDialogWithCloseLoginDialog();
        // When no login model is set, type and name come from a fresh empty model.
        final int type = getLoginModel().getType();
        final String name = getLoginModel().getAccountName();
        getViewManager().setLogoutCall(false);

        // The banner status defaults to -1 when absent; example: -1 with name "abc" shows the
        // banner, while 2 or an empty name shows none.
        final int welcomeBannerStatus = PackUtils.getInstance().getSDKParams().getInt("gs_supreme_welcome_banner_status", -1);
        if (welcomeBannerStatus != 2 && !TextUtils.isEmpty(name)) {
            // The banner is built on the UI thread because it creates and attaches views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginSuccessView = new LoginSuccessView(type, name, welcomeBannerStatus);
                    loginSuccessView.initView(getActivity());
                }
            });
        }
    }

    /**
     * Only code 100001 shows a toast; every failure sets the logout-call flag so the next login()
     * opens the dialog instead of retrying auto-login.
     */
    public void showLoginFailed(int code, String errMsg) {
        DialogManager.getInstance().dismissSupremeDialogWithCloseLoginDialog();
        if (code == 100001) {
            showToast(getActivity(), "登录失败。");
        }
        mViewManager.setLogoutCall(true);
    }

    /**
     * Same dismissal as the login result paths, without touching login state or the logout-call
     * flag.
     */
    public void closeAllPageForAnti() {
        DialogManager.getInstance().dismissSupremeDialogWithCloseLoginDialog();
    }

    /**
     * 调用SDK支付入口
     *
     * @param supremeSdkPayParams
     */
    public void pay(SupremeSdkPayParams supremeSdkPayParams) {
        // Requires init and a logged-in account with a sndaId; a preset pay type goes straight to
        // PaySingleManager, and an empty one opens the cashier.
        if (isInited()) {
            if (isLogin()) {
                if (!TextUtils.isEmpty(supremeSdkPayParams.getPayType())) {
                    PaySingleManager.getInstance().pay(supremeSdkPayParams);
                } else {
                    /*
                     * 选择支付的业务逻辑
                     */
                    DialogManager.getInstance().showSupremeDialog(getActivity(), "正在进入收银台...", 1);
                    getInstance().sendPayEvent("event_pay_api_called", "0", "");
                    SupremePayCachesModel payCachesModel = new SupremePayCachesModel();
                    payCachesModel.setOrderId(supremeSdkPayParams.getOrderId());
                    payCachesModel.setPrice(supremeSdkPayParams.getPrice());
                    payCachesModel.setProductName(supremeSdkPayParams.getProductName());
                    payCachesModel.setExtension(supremeSdkPayParams.getExtension());
                    payCachesModel.setNotifyUrl(supremeSdkPayParams.getNotifyUrl());
                    payCachesModel.setRoleName(supremeSdkPayParams.getRoleName());
                    //临时缓存，方便更改
                    setPayCachesModel(payCachesModel);
                    mViewManager.setViewType(ViewManager.VIEW_TYPE_PAY);
                    // The order price is sent as totalAmount to fetch the pay types allowed for
                    // that amount.
                    callPayWithConfig(supremeSdkPayParams.getPrice());
                }
            } else {
                showToast(getActivity(), "支付状态异常，请重新登录。");
            }
        } else {
            Logger.showLogD("sdk has not init");
        }
    }

    /**
     * Both callbacks dismiss the progress dialog first; a non-zero code toasts the server message,
     * an empty payType list toasts a notice, and a response without "code" shows nothing.
     */
    private void requestPayConfigAndOpenPayPage(Map<String, String> params) {
        HttpHelper.getInstance().getPayRequest("/get/paytype/v2", params, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                DialogManager.getInstance().dismissSupremeDialog();
                if (jsonObject.has("code")) {
                    if (jsonObject.getInt("code") != 0) {
                        String message = jsonObject.getString("message");
                        showToast(getActivity(), message);
                    } else {
                        SdkPayConfigModel payConfigModel = JSON.parseObject(jsonObject.toString(), SdkPayConfigModel.class);
                        if (payConfigModel.data == null || payConfigModel.data.payType == null || payConfigModel.data.payType.isEmpty()) {
                            showToast(getActivity(), "暂无法支付,如有问题请联系客服。");
                        } else {
                            // The parsed model is attached to the pay cache only when its own code
                            // is 0; the pay dialog opens either way.
                            if (payConfigModel.code == 0) {
                                getPayCachesModel().setModel(payConfigModel);
                            }
                            showPayDialog();
                        }
                    }
                }
            }

            @Override
            public void failed(int code, String msg) {
                Logger.showLogI("init pay failed," + msg);
                DialogManager.getInstance().dismissSupremeDialog();
                showToast(getActivity(), msg);
            }
        });
    }

    /**
     * Builds the signed pay-type query with a millisecond timestamp and a device id that prefers
     * oaid over device_id; uid is always empty.
     */
    private void callPayWithConfig(String totalAmount) {
        long time = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("appId", getConfig().getAppId());
        params.put("channelId", getConfig().getChannelId());
        params.put("timestamp", String.valueOf(time));
        params.put("totalAmount", totalAmount);
        String deviceId = EnvPool.getInstance().getStringEnv("device_id", "");
        String oaid = EnvPool.getInstance().getStringEnv("oaid", "");
        params.put("deviceId", !TextUtils.isEmpty(oaid) ? oaid : deviceId);
        params.put("uid", "");
        SDKParams sdkParams = PackUtils.getInstance().getSDKParams();
        // Package type and channel pack id come from the pack parameters and default to empty
        // strings.
        params.put("package_type", sdkParams.getString("gs_supreme_package_type", ""));
        params.put("channel_package", sdkParams.getString("GS_Channel_Pack_ID", ""));
        String hash = "";
        try {
            // The signature covers every parameter above and is added afterwards, so it never
            // signs itself.
            hash = EncryptUtils.encryptSHA512(params, "YOUR_PAY_SIGN_KEY");
        } catch (NoSuchAlgorithmException ignored) {
        }
        params.put("signature", hash);
        requestPayConfigAndOpenPayPage(params);
    }

    /**
     * Needs an Activity; the welcome banner is closed before the logout confirmation dialog
     * appears.
     */
    public void logoutAccount() {
        if (getActivity() == null) {
            return;
        }
        closeLoginSuccessView();
        DialogManager.getInstance().createLogoutDialog(getActivity());
    }


    /**
     * Sets the logout-call flag so the next login() shows the dialog, clears the login flag and
     * reports 1003 to the game directly on the calling thread.
     */
    public void switchAccount() {
        sendAccountEvent("event_login_account_switch_click", "0", "");
        mViewManager.setLogoutCall(true);
        setLogin(false);
        mGlobalCallBack.onResult(1003, "");
        closeLoginSuccessView();
        sendAccountEvent("event_login_account_switch", "0", "");
    }


    /**
     * Without an Activity the exit dialog cannot be shown, so the call is only logged.
     */
    public void logoutGame() {
        if (getActivity() == null) {
            Logger.showLogI("activity is null");
            return;
        }
        DialogManager.getInstance().createExitGameDialog(getActivity());
    }

    /**
     * Does nothing unless logged in; otherwise reuses the login dialog in bind view.
     */
    public void bindPhone() {
        if (isLogin()) {
            sendAccountEvent("event_bind_phone_api_call", "0", "");
            showLoginDialog(ViewManager.VIEW_TYPE_BIND, false, false);
        }
    }


    /**
     * The public order is (eventCode, code, msg), but ActionEventManager takes msg before code;
     * the two event methods below swap them the same way.
     */
    public void sendBaseEvent(String eventCode, String code, String msg) {
        ActionEventManager.sendBaseEvent(eventCode, msg, code, mGlobalCallBack);
    }

    public void sendAccountEvent(String eventCode, String code, String msg) {
        ActionEventManager.sendAccountEvent(eventCode, msg, code, mGlobalCallBack);
    }

    public void sendPayEvent(String eventCode, String code, String msg) {
        ActionEventManager.sendPayEvent(eventCode, msg, code, mGlobalCallBack);
    }


    /**
     * Created on first use and kept for the life of the singleton.
     */
    public FenleTixLifeCircleManager getFenleTixLifeCircleManager() {
        if (mFenleTixLifeCircleManager == null) {
            mFenleTixLifeCircleManager = new FenleTixLifeCircleManager();
        }
        return mFenleTixLifeCircleManager;
    }

    /**
     * Returns a new empty model on every call while unset and never stores it, so changes made to
     * that object are lost unless passed to setLoginModel.
     */
    public LoginUserModel getLoginModel() {
        if (mLoginModel == null) {
            return new LoginUserModel();
        }
        return mLoginModel;
    }

    public void setLoginModel(LoginUserModel loginModel) {
        this.mLoginModel = loginModel;
    }

    /**
     * Created on first use and stored, unlike getLoginModel.
     */
    public SupremeLoginCachesModel getLoginCachesModel() {
        if (mLoginCachesModel == null) {
            mLoginCachesModel = new SupremeLoginCachesModel();
        }
        return mLoginCachesModel;
    }

    public void setLoginCachesModel(SupremeLoginCachesModel loginCachesModel) {
        this.mLoginCachesModel = loginCachesModel;
    }

    /**
     * Created on first use and stored; pay() replaces it with a new instance.
     */
    public SupremePayCachesModel getPayCachesModel() {
        if (mPayCachesModel == null) {
            mPayCachesModel = new SupremePayCachesModel();
        }
        return mPayCachesModel;
    }

    public void setPayCachesModel(SupremePayCachesModel payCachesModel) {
        this.mPayCachesModel = payCachesModel;
    }

    /**
     * Once filled from the top Activity, the stored reference is kept even if another Activity
     * later comes to the front.
     */
    public Activity getActivity() {
        //获取当前所在的Activity
        if (mActivity == null) {
            mActivity = GSActivityUtils.getTopActivity();
        }
        return mActivity;
    }

    public LoginSuccessView getLoginSuccessView() {
        return loginSuccessView;
    }

    public void setLoginSuccessView(LoginSuccessView loginSuccessView) {
        this.loginSuccessView = loginSuccessView;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * An empty sndaId clears the flag for good; example: setLoginModel with a blank sndaId after
     * code 1000 makes isLogin() false until setLogin(true) is called again.
     */
    public boolean isLogin() {
        if (TextUtils.isEmpty(getLoginModel().getSndaId())) {
            isLogin = false;
        }
        return isLogin;
    }

    public boolean isInited() {
        return isInited;
    }

    public void setInited(boolean inited) {
        isInited = inited;
    }

    /**
     * 强制使用assets配置
     *
     * @param isOnlyAssetsConfig
     */
    @Deprecated
    public void setOnlyUseAssetsConfig(boolean isOnlyAssetsConfig) {
        this.isOnlyAssetsConfig = isOnlyAssetsConfig;
    }

    @Deprecated
    private boolean isOnlyAssetsConfig = false;

    /**
     * 用于保存服务器后台返回的登录配置
     *
     * @param cacheLoginConfig
     */
    public void setCacheLoginConfig(String cacheLoginConfig) {
        // Kept in memory and under "login_config" in preferences, which initApplication reads on
        // the next launch.
        this.mCacheLoginConfig = cacheLoginConfig;
        SpUtils.setSpString(getApplication(), "login_config", this.mCacheLoginConfig);
    }

    /**
     * 外部调用，返回后台返回回来的数据
     *
     * @return
     */
    public String getCacheLoginConfig() {
        return mCacheLoginConfig;
    }

    /**
     * Falls back to the current Activity when initApplication was not called, so preference reads
     * still have a context.
     */
    public Context getApplication() {
        if (mApplication == null) {
            return getActivity();
        }
        return mApplication;
    }

    public void setApplication(Application application) {
        this.mApplication = application;
    }


    /**
     * ViewManager state is set before the dialog opens, and any open pay dialog is dismissed
     * first.
     */
    public void showLoginDialog(String viewType, boolean isFirstHistoryView, boolean isLogoutCall) {
        getViewManager().setFirstHistoryView(isFirstHistoryView);
        getViewManager().setLogoutCall(isLogoutCall);
        getViewManager().setViewType(viewType);
        DialogManager.getInstance().disMissSupremePayDialog();
        DialogManager.getInstance().showSupremeLoginDialog();
    }

    /**
     * Mirror of showLoginDialog: dismisses the login dialog and sets the pay view type before
     * showing the pay dialog.
     */
    public void showPayDialog() {
        DialogManager.getInstance().disMissSupremeLoginDialog();
        getViewManager().setViewType(ViewManager.VIEW_TYPE_PAY);
        DialogManager.getInstance().showSupremePayDialog();
    }


    /**
     * A null Activity or empty message does nothing; otherwise the toast is posted to that
     * Activity's UI thread.
     */
    public void showToast(final Activity activity, final String msg) {
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastManager.getInstance().showToast(activity, msg);
            }
        });

    }

    /**
     * 处理游戏那边的接口回调,防止游戏回调方法中调用支付sdk方法，切换线程后时序不对
     *
     * @param code
     * @param msg
     */
    public void callBackRunOnUiThread(final int code, final String msg) {
        // Code 1000 sets the login flag and sends the success event synchronously, before the
        // callback is posted, so the game's handler already sees isLogin() true when a sndaId is
        // set.
        if (code == 1000) {
            setLogin(true);
            sendAccountEvent("event_login_supreme_success", "0", msg);
        }
        if (mGlobalCallBack != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGlobalCallBack.onResult(code, msg);
                }
            });
        } else {
            Logger.showLogI("callback is null");
        }
    }

    /**
     * 在当前Activity的UI线程中执行
     *
     * @param runnable
     */
    public void runOnUiThread(final Runnable runnable) {
        // Posts to getActivity(), which may be the top Activity found lazily rather than one
        // passed in.
        getActivity().runOnUiThread(runnable);
    }


    /**
     * Holder class whose only role is to delay creating the singleton until getInstance is first
     * called.
     */
    private static class SdkManagerHolder {
        private final static SdkManager INSTANCE = new SdkManager();
    }

    /**
     * Falls back to SdkActionDelegate's config whenever none is stored; example: init with a null
     * config makes the first getConfig() load it there.
     */
    public SupremeSdkConfig getConfig() {
        if (mConfig == null) {
            mConfig = SdkActionDelegate.getSupremeSdkConfig();
        }
        return mConfig;
    }

    public void setConfig(SupremeSdkConfig config) {
        this.mConfig = config;
    }

    public SupremeCallBack getGlobalCallBack() {
        return mGlobalCallBack;
    }

    public void setGlobalCallBack(SupremeCallBack globalCallBack) {
        this.mGlobalCallBack = globalCallBack;
    }

    public boolean isShanYanPrivacyCheck() {
        return isShanYanPrivacyCheck;
    }

    public void setShanYanPrivacyCheck(boolean shanYanPrivacyCheck) {
        isShanYanPrivacyCheck = shanYanPrivacyCheck;
    }

    public boolean isLoginOtherPrivacyCheck() {
        return isLoginOtherPrivacyCheck;
    }

    public void setLoginOtherPrivacyCheck(boolean loginOtherPrivacyCheck) {
        isLoginOtherPrivacyCheck = loginOtherPrivacyCheck;
    }

    /**
     * Fixed version string returned to callers; it is not read anywhere else in this class.
     */
    public String getSdkVersion() {
        return "2.22.0";
    }

    public ViewManager getViewManager() {
        if (mViewManager == null) {
            mViewManager = new ViewManager();
        }
        return mViewManager;
    }

    public void setShowFloatWindowSwitchBt(boolean isShow) {
        isShowFloatWindowSwitchBt = isShow;
    }

    public boolean isShowFloatWindowSwitchBt() {
        return isShowFloatWindowSwitchBt;
    }

    /**
     * Closes the banner but keeps the reference, so a later call closes the same view again.
     */
    public void closeLoginSuccessView() {
        if (loginSuccessView != null) {
            loginSuccessView.closeView();
        }
    }

    /**
     * 添加第三方授权登录入口, 开发者可以调用此方法来添加第三方账号授权登录
     */
    public void addThirdLoginView(ThirdModel thirdModel) {
        // Removes every entry with the same view resource id and then appends; example: [A(1),
        // B(2)] plus C(1) gives [B, C].
        Iterator<ThirdModel> iterator = mLoginThirdModels.iterator();
        while (iterator.hasNext()) {
            ThirdModel item = iterator.next();
            if (item.getThirdViewResId() == thirdModel.getThirdViewResId()) {
                Logger.showLogD("第三方登录方式已经增加，删除旧内容，添加新的");
                iterator.remove();
            }
        }
        mLoginThirdModels.add(thirdModel);
    }


    /**
     * Returns the field itself, so callers that modify it change the SDK's list.
     */
    public List<ThirdModel> getLoginThirdModels() {
        return mLoginThirdModels;
    }

    /**
     * Asks the server whether the logged-in account is bound for companyId and reports 4000 or
     * 4001 with companyId as the message.
     */
    public void checkThirdAuth(final String companyId){
        final LoginUserModel loginUserModel = SdkManager.getInstance().getLoginModel();
        Map params = new HashMap<>();
        params.put("key1", companyId);
        params.put("app_id", SdkManager.getInstance().getConfig().getAppId());
        params.put("channelId", SdkManager.getInstance().getConfig().getChannelId());
        params.put("client_ip", Utils.getIpAddress());
        params.put("sndaId", loginUserModel.getSndaId());
        // MD5 of the sorted parameters signed with the key; the hash is added afterwards, so it is
        // not part of its own input.
        String hash = EncryptUtils.MD5(Utils.getSign(Utils.sortMap(params), "YOUR_THIRD_AUTH_SIGN_KEY"));
        params.put("hash", hash);

        Logger.showLogI("checkThirdAuth Params," + GsonUtils.toJson(params));
        HttpHelper.getInstance().postThirdLoginRequest("/socialite/getThirdAccountBindStatus", params, new PackNetCallBack() {
            @Override
            public void success(JSONObject object) throws JSONException {
                // A non-zero or missing return_code, like a network failure, reports 4001.
                if (object.optInt("return_code", -1) == 0) {
                    JSONObject dataObject = (JSONObject) object.get("data");
                    //通过“status1”字段确定账号绑定状态：大于0为绑定，0为没有绑定
                    int status = dataObject.optInt("status1", 0);
                    if (status > 0) {
                        SdkManager.getInstance().callBackRunOnUiThread(4000, companyId);
                    } else {
                        SdkManager.getInstance().callBackRunOnUiThread(4001, companyId);
                    }
                } else {
                    SdkManager.getInstance().callBackRunOnUiThread(4001, companyId);
                }
            }

            @Override
            public void failed(int code, String msg) {
                SdkManager.getInstance().callBackRunOnUiThread(4001, companyId);
            }
        });
    }

    //开发者必须传入第三方账号的绑定字段
    public void bindThirdAuth(final String companyId, Map<String, String> extendParams){
        // Binds the third-party account for companyId; code 0 in the response reports 4002 with
        // companyId, anything else 4003.
        final LoginUserModel loginUserModel = SdkManager.getInstance().getLoginModel();
        Map params = new HashMap<>();
        params.put("app_id", SdkManager.getInstance().getConfig().getAppId());
        params.put("channelId", SdkManager.getInstance().getConfig().getChannelId());
        params.put("client_ip", Utils.getIpAddress());
        params.put("sndaId", loginUserModel.getSndaId());
        params.put("companyid", companyId);
        // Extra parameters are added after the base keys, so a same-named key replaces it;
        // example: an extra "channelId" overrides the config's channel.
        params.putAll(extendParams);
        // Added after the extras, so tgt always comes from the login model.
        params.put("tgt", loginUserModel.getTgt());
        String hash = EncryptUtils.MD5(Utils.getSign(Utils.sortMap(params), "YOUR_THIRD_AUTH_SIGN_KEY"));
        params.put("hash", hash);

        //只记录参数名，避免票据写入日志
        Logger.showLogI("bindThirdAuth Params," + GsonUtils.toJson(params.keySet()));
        HttpHelper.getInstance().postThirdLoginRequest("/socialite/appBind", params, new PackNetCallBack() {
            @Override
            public void success(JSONObject object) throws JSONException {
                if (object.optInt("code", -1) == 0) {
                    SdkManager.getInstance().callBackRunOnUiThread(4002, companyId);
                } else {
                    // Without a "message" field the game receives the default failure text.
                    SdkManager.getInstance().callBackRunOnUiThread(4003, object.optString("message", "绑定失败"));
                }
            }

            @Override
            public void failed(int code, String msg) {
                SdkManager.getInstance().callBackRunOnUiThread(4003, msg);
            }
        });
    }

    /**
     * Type 1 progress dialog on the current Activity, exposed for other modules.
     */
    public void showDialogForOtherModule(String msg){
        DialogManager.getInstance().showSupremeDialog(SdkManager.getInstance().getActivity(), msg, 1);
    }

    /**
     * Dismisses the progress dialog opened by showDialogForOtherModule.
     */
    public void disMissDialogForOtherModule(){
        DialogManager.getInstance().dismissSupremeDialog();
    }

    //恢复游戏界面中GLSurfaceView的连续渲染
    public static void gamePageRush(Activity activity){
        // A null Activity does nothing.
        if (activity == null) {
            return;
        }

        // Only GLSurfaceViews that are direct children of the content view's first child, when
        // that child is a FrameLayout, are switched to continuous rendering and resumed; deeper
        // ones are left alone.
        FrameLayout mFrameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        if (mFrameLayout.getChildCount() > 0) {
            View contentView = mFrameLayout.getChildAt(0);
            if (contentView instanceof FrameLayout) {
                FrameLayout gamelayout = (FrameLayout) contentView;
                int gameChildCount = gamelayout.getChildCount();
                if (gameChildCount > 0) {
                    for (int i = 0; i < gameChildCount; i++) {
                        View glsurfaceView = gamelayout.getChildAt(i);
                        if (glsurfaceView instanceof GLSurfaceView) {
                            ((GLSurfaceView) glsurfaceView).setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                            ((GLSurfaceView) glsurfaceView).onResume();
                        }
                    }
                }
            }
        }
    }

    /**
     * 已弃用
     * @param oaid
     */
    @Deprecated
    public void setOaid(String oaid) {
    }
}
