/*
 * Drives the SDK's login screen. It fills shared request fields, builds the row of alternative
 * login entries, and carries QQ, WeChat and other third-party sign-ins through to a server
 * exchange. Each provider first gets credentials from its own SDK. Those are posted as a signed
 * form to one social route, and a successful response is cached as the user model before either
 * the real-name page or the final login callback runs. The inherited isLogging flag blocks double
 * starts, and init must run before any login so mTencent and mBaseMap are prepared.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.fastjson.JSON;
import com.fenletix.supremesdk.common.EncryptUtils;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.BaseLoginView;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.listener.ThirdAuthCallback;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.third.SdkWechatManager;
import com.fenletix.supremesdk.view.activity.BaseLoginDialogView;
import com.fenletix.supremesdk.view.widget.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic over the view so subclasses keep their own view type, while this class only calls
 * BaseLoginView methods such as startLoading, endLoading, showToast and showRealNamePage.
 */
public abstract class BaseLoginPresenter<V extends BaseLoginView> extends BasePresenter<V> {
    private static final String THIRD_LOGIN_ROUTE = "/socialite/appAuth";
    /**
     * Set to "300" in init; nothing in this class reads it afterwards.
     */
    public String mThirdLoginType;
    /**
     * Rebuilt on every refreshLoginThirdModel call; after capping it holds at most five entries,
     * the fifth being the "more" entry.
     */
    protected List<ThirdModel> mThirdModelList;
    private ThirdModel mCurrentModel;
    /**
     * Created in init when a QQ app id exists, otherwise lazily in qqLogin, and set back to null
     * after every QQ outcome so each attempt starts from a fresh instance.
     */
    protected Tencent mTencent;
    /**
     * Kept in a field because onActivityResult must hand this same listener to
     * Tencent.onActivityResultData for the QQ result to reach it.
     */
    private IUiListener mQQIUiListener;

    public BaseLoginPresenter(V view) {
        super(view);
    }

    @Override
    public void init(Activity activity) {
        // The base init runs first; the device and SDK fields below are then added to the
        // inherited mBaseMap.
        super.init(activity);

        // A Tencent instance is only made when a QQ app id is configured; without one, qqLogin
        // creates it on demand.
        if (!SdkManager.getInstance().getConfig().getQqAppId().isEmpty()) {
            mTencent = Tencent.createInstance(SdkManager.getInstance().getConfig().getQqAppId(), activity);
        } else {
            Logger.showLogI("check supreme qq login no appid");
        }
        mThirdLoginType = "300";

        // Falls back to an empty string, so the deviceID key is always present in mBaseMap even
        // when no device id is stored.
        String deviceID = EnvPool.getInstance().getStringEnv("device_id","");

        mBaseMap.put("deviceID", deviceID);
        mBaseMap.put("areaId", "");
        mBaseMap.put("OSType", "android");
        mBaseMap.put("OSVersion", Build.VERSION.RELEASE);
        mBaseMap.put("MobileType", Utils.getDeviceType());

        mBaseMap.put("sdkType", "supremesdk");
        mBaseMap.put("SdkVersion", "2.22.0");
    }

    /**
     * The first entry is a switch to the other built-in form: type 2 offers shanyan (5) when that
     * is open, else SMS phone login (1); type 1 offers account login (2) when password login is
     * open. Any other type, or a closed switch, adds no first entry. Server-configured third-party
     * entries are then appended after it.
     */
    public void refreshLoginThirdModel(int currentLoginType) {
        mThirdModelList = new ArrayList<>();
        if (currentLoginType == 2) {
            if (SdkManager.getInstance().getViewManager().isShanYanOpen()) {
                ThirdModel thirdModel = new ThirdModel();
                thirdModel.setLoginTypeInt(5);
                thirdModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_btn_phone_img"));
                thirdModel.setThirdViewName("shanyan");
                thirdModel.setLoginType("shanyan");
                mThirdModelList.add(thirdModel);
            } else if (hasSmsLogin()) {
                ThirdModel thirdModel = new ThirdModel();
                thirdModel.setLoginTypeInt(1);
                thirdModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_btn_phone_img"));
                thirdModel.setThirdViewName("phone");
                thirdModel.setLoginType("phone");
                mThirdModelList.add(thirdModel);
            }

        } else if (currentLoginType == 1 && hasAccountLogin()) {
            ThirdModel thirdModel = new ThirdModel();
            thirdModel.setLoginTypeInt(2);
            thirdModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_btn_account_img"));
            thirdModel.setThirdViewName("account");
            thirdModel.setLoginType("account");
            mThirdModelList.add(thirdModel);
        }

        // Runs after the switch entry is added, so that entry, when present, always stays first.
        sortThirdLoginModel(mThirdModelList);

        //入口超过4个时只保留前4个，并追加“更多”入口
        if (mThirdModelList.size() > 4) {
            // Copying the subList into a new ArrayList detaches the kept entries from the longer
            // list they came from.
            mThirdModelList = new ArrayList<>(mThirdModelList.subList(0, 4));

            ThirdModel thirdModel = new ThirdModel();
            thirdModel.setLoginTypeInt(1000);
            thirdModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_btn_more_type_img"));
            thirdModel.setThirdViewName("more");
            thirdModel.setLoginType("more");
            mThirdModelList.add(thirdModel);
        }
    }

    /**
     * Appends the view manager's configured models in the order getThirdSortModel returns them; no
     * reordering happens here. Every model except QQ (3) and WeChat (4) is given an auth callback
     * that passes its result to thirdToSupreme together with that same model.
     */
    private void sortThirdLoginModel(List<ThirdModel> thirdModels) {
        List<ThirdModel> showModels = SdkManager.getInstance().getViewManager().getThirdSortModel();
        if (!showModels.isEmpty()) {
            for (final ThirdModel model : showModels) {
                //QQ(3)和微信(4)走各自的登录流程，其余第三方授权结果统一走 thirdToSupreme
                if (model.getLoginTypeInt() != 3 && model.getLoginTypeInt() != 4) {
                    // The callback ignores resultCode; a null param makes thirdToSupreme report a
                    // failure instead of posting.
                    model.setThirdAuthCallback(new ThirdAuthCallback() {
                        @Override
                        public void onResult(int resultCode, Map<String, String> param) {
                            thirdToSupreme(param, model);
                        }
                    });
                }
                thirdModels.add(model);
            }
        }
    }

    /**
     * On API 21 and above uses Context.getDrawable; older devices fall back to
     * Resources.getDrawable.
     */
    public Drawable getDrawable(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return context.getDrawable(resId);
        else
            return context.getResources().getDrawable(resId);
    }

    public List<ThirdModel> getThirdModelList() {
        return mThirdModelList;
    }

    public ThirdModel getCurrentModel() {
        return mCurrentModel;
    }

    public void setCurrentModel(ThirdModel currentModel) {
        mCurrentModel = currentModel;
    }

    /**
     * QQ is offered only when a QQ app id is configured and the server switch is also on.
     */
    protected boolean hasQQLogin() {
        boolean qq = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getQqAppId());
        boolean config = SdkManager.getInstance().getViewManager().getLoginSwitchModel().isQQLoginOpen();
        return qq && config;
    }

    /**
     * Same rule as QQ: a WeChat app id and the server switch are both required.
     */
    protected boolean hasWechatLogin() {
        boolean wechat = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getWechatAppId());
        boolean config = SdkManager.getInstance().getViewManager().getLoginSwitchModel().isWechatLoginOpen();
        return wechat && config;
    }

    /**
     * SMS login depends only on the server switch, with no app id check.
     */
    protected boolean hasSmsLogin() {
        return SdkManager.getInstance().getViewManager().getLoginSwitchModel().isSmsLoginOpen();
    }

    protected boolean hasAccountLogin() {
        return SdkManager.getInstance().getViewManager().getLoginSwitchModel().isPwdLoginOpen();
    }

    /**
     * The click event is sent before any guard, so it is recorded even when the attempt is
     * blocked. The result does not come back from login directly; it arrives through
     * onActivityResult, which forwards it to mQQIUiListener.
     */
    public void qqLogin() {
        SdkManager.getInstance().sendAccountEvent("event_login_QQ_click", "0", "");

        // The listener below nulls mTencent after every outcome, so a second QQ attempt always
        // reaches this branch.
        if (mTencent == null) {
            Logger.showLogI("check supreme qq login no init");
            mTencent = Tencent.createInstance(SdkManager.getInstance().getConfig().getQqAppId(), mActivity);
        }

        // A tap during a running login only shows the fast-click notice and leaves the running
        // attempt alone.
        if (isLogging) {
            showFastClick();
            return;
        }

        isLogging = true;
        mView.startLoading();

        // onComplete, onError and onCancel each end by clearing mTencent. onComplete clears it
        // only after parsing, because parseQQLogin still calls setOpenId and setAccessToken on it.
        mQQIUiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                Logger.showLogI("qq login onComplete");
                // The cast expects the QQ SDK to deliver a JSONObject here.
                JSONObject jsonObject = (JSONObject) response;
                parseQQLogin(jsonObject);
                mTencent = null;
            }

            @Override
            public void onError(UiError uiError) {
                Logger.showLogI("check supreme qq login on error");
                loginCallBack(1001,ResUtils.getString(mActivity,"supreme_login_third_failed"));
                SdkManager.getInstance().sendAccountEvent("event_login_QQ_callback", "1", ResUtils.getString(mActivity,"login_failed"));
                mTencent = null;

            }

            @Override
            public void onCancel() {
                loginCallBack(1001,ResUtils.getString(mActivity,"supreme_login_third_cancel"));

                Logger.showLogI("check supreme qq login on cancel");
                SdkManager.getInstance().sendAccountEvent("event_login_QQ_callback", "1", ResUtils.getString(mActivity,"login_cancel"));
                mTencent = null;
            }

            // A warning only logs; the loading state and isLogging are left as they are.
            @Override
            public void onWarning(int i) {
                Logger.showLogI("check supreme qq login on waring");
            }
        };

        SdkManager.getInstance().sendAccountEvent("event_login_QQ_api_call", "0", "");
        mTencent.login(mActivity, "all", mQQIUiListener);
    }

    /**
     * A ret of 0 is success: openid, access_token and expires_in are stored on the Tencent
     * instance, and openid and token are sent on to the server. A non-zero ret, or a missing key
     * that makes getInt or getString throw, ends in loginCallBack(1001) and a failure event.
     */
    private void parseQQLogin(JSONObject jsonObject) {
        try {
            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                String openid = jsonObject.getString("openid");
                String access_token = jsonObject.getString("access_token");
                String expires_in = jsonObject.getString("expires_in");
                mTencent.setOpenId(openid);
                mTencent.setAccessToken(access_token, expires_in);
                SdkManager.getInstance().sendAccountEvent("event_login_QQ_callback", "0", jsonObject.toString());
                qqLoginToSupreme(openid, access_token);
            } else {
                loginCallBack(1001,ResUtils.getString(mActivity,"supreme_login_third_failed"));

                Logger.showLogI("QQ response code is " + ret);

                SdkManager.getInstance().sendAccountEvent("event_login_QQ_callback", "1", ResUtils.getString(mActivity,"login_failed"));
            }
        } catch (JSONException e) {
            loginCallBack(1001,ResUtils.getString(mActivity,"supreme_login_third_failed"));

            e.printStackTrace();
            Logger.showLogI("QQ response json parse error");
            SdkManager.getInstance().sendAccountEvent("event_login_QQ_callback", "1", ResUtils.getString(mActivity,"login_failed"));
        }
    }

    /**
     * Without a WeChat app id this returns silently, before isLogging is set or loading is shown.
     * A missing WeChat app shows a toast instead. The result callback is registered on the
     * SdkWechatManager singleton before the request is sent, so it is in place when WeChat
     * answers.
     */
    public void wechatLogin() {
        SdkManager.getInstance().sendAccountEvent("event_login_weixin_click", "0", "");

        if (TextUtils.isEmpty(SdkManager.getInstance().getConfig().getWechatAppId())) {
            return;
        }
        if (!mWechatApi.isWXAppInstalled()) {
            mView.showToast(ResUtils.getString(mActivity, "pay_wechat_uninstall_state_login"));
            return;
        }
        if (isLogging) {
            showFastClick();
            return;
        }

        isLogging = true;
        mView.startLoading();

        SdkWechatManager.getInstance().setWechatLoginCallBack(new SupremeCallBack() {
            @Override
            public void onResult(int code, String result) {
                // The counter lives on the shared SdkWechatManager and is incremented on every
                // delivery. Only the delivery that brings it to exactly 1 is handled: 0 becomes 1
                // and proceeds, and a repeat makes it 2 and returns.
                Logger.showLogI("wechat callback------" + SdkWechatManager.getInstance().mWeChatCallBackCount);
                SdkWechatManager.getInstance().mWeChatCallBackCount++;

                //只处理第一次回调
                if (SdkWechatManager.getInstance().mWeChatCallBackCount != 1) return;

                // On success, result carries the WeChat auth code that wechatLoginToSupreme posts
                // as "code".
                if (code == SdkWechatManager.LOGIN_SUCCESS) {
                    SdkManager.getInstance().sendAccountEvent("event_login_weixin_callback", "0", result);
                    wechatLoginToSupreme(result);
                } else if (code == SdkWechatManager.LOGIN_CANCEL) {
                    loginCallBack(1001,ResUtils.getString(mActivity,"supreme_login_third_cancel"));
                } else {
                    loginCallBack(1001,ResUtils.getString(mActivity,"supreme_login_third_failed"));
                    SdkManager.getInstance().sendAccountEvent("event_login_weixin_callback", "1", ResUtils.getString(mActivity,"login_failed"));
                }
            }
        });

        // snsapi_userinfo asks WeChat for user-info authorization, and the state string is
        // returned unchanged with the response.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "supreme_sdk_wechat_login";

        SdkManager.getInstance().sendAccountEvent("event_login_weixin_api_call", "0", "");
        mWechatApi.sendReq(req);
    }

    /**
     * The QQ login result comes back through this activity callback; it is forwarded only while
     * mTencent exists, that is, while a QQ attempt is pending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQIUiListener);
        }
    }

    /**
     * Reuses the loading dialog held by DialogManager, creating and registering one if none
     * exists. It shows the dialog only when hidden, so repeated calls never open a second one.
     */
    private void showLoadingDialogIfHidden() {
        LoadingDialog dialog = DialogManager.getInstance().getLoadingDialog();
        if (dialog == null) {
            dialog = new LoadingDialog(mActivity);
            DialogManager.getInstance().setLoadingDialog(dialog);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Used for the configured providers other than QQ and WeChat. Base fields are put first and
     * the provider's param is merged over them, so the provider can override companyid, app_id or
     * channelId. The fixed fields put after the merge always win over the provider's values.
     */
    public void thirdToSupreme(Map<String, String> param, final ThirdModel thirdModel) {
        if (param == null) {
            loginCallBack(1001,"登录失败。");
            return;
        }
        mView.startLoadingWitchContent("账号登录中...", 1);
        SdkManager.getInstance().sendAccountEvent("event_login_" + thirdModel.getLoginType() + "_confirm", "0", JSON.toJSONString(param));

        Map<String, String> mParams = new HashMap<>();

        mParams.put("companyid", thirdModel.getCompanyId());
        mParams.put("app_id", SdkManager.getInstance().getConfig().getAppId());
        mParams.put("channelId", SdkManager.getInstance().getConfig().getChannelId());
        mParams.putAll(param);

        mParams.put("client_ip", Utils.getIpAddress());

        mParams.put("supremesdk", "1");
        mParams.put("sdkType", "supremesdk");
        mParams.put("type", "0");
        // The hash is computed over the sorted map and put last, so it covers every field above
        // but not itself; a field added after this line would go out unsigned.
        mParams.put("hash", EncryptUtils.MD5(Utils.getSign(Utils.sortMap(mParams), "YOUR_SIGN_SECRET")));
        HttpHelper.getInstance().postThirdLoginRequest(THIRD_LOGIN_ROUTE, mParams, new PackNetCallBack() {
            @Override
            public void success(JSONObject response) throws JSONException {
                Logger.showLogD("登录成功：" + response.toString());
                // Success requires a "code" key equal to 0. Any other response reads "message" and
                // "code" to build the failure text passed to loginCallBack(1001).
                if (response.has("code") && response.getInt("code") == 0) {
                    JSONObject jsonObject = response.getJSONObject("data");
                    SdkManager.getInstance().sendAccountEvent("event_login_" + thirdModel.getLoginType(), "0", jsonObject.toString());
                    // Caches the login using the model's own loginTypeInt, so the stored login way
                    // matches the entry the user tapped.
                    refreshCacheUserModelAndIsGoToRealNamePage(jsonObject, thirdModel.getLoginTypeInt());
                } else {
                    String message = response.getString("message");
                    int code = response.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                    SdkManager.getInstance().sendAccountEvent("event_login_" + thirdModel.getLoginType(), "1", response.toString());
                }

            }

            @Override
            public void failed(int errorCode, String errorMessage) {
                Logger.showLogD("登录失败：" + errorMessage);
                loginCallBack(1001,SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode));
                SdkManager.getInstance().sendAccountEvent("event_login_" + thirdModel.getLoginType(), "1", errorMessage);

            }
        });
    }

    /**
     * Same request shape as thirdToSupreme, but with companyid fixed at "312", the QQ openid and
     * access_token as credentials, and login way 3, which getLoginName maps to the QQ label.
     */
    private void qqLoginToSupreme(String openId, String accessToken) {
        mView.startLoadingWitchContent("账号登录中...", 1);
        SdkManager.getInstance().sendAccountEvent("event_login_QQ_confirm", "0", "");

        Map<String, String> mParams = new HashMap<>();

        mParams.put("companyid", "312");
        mParams.put("app_id", SdkManager.getInstance().getConfig().getAppId());
        mParams.put("channelId", SdkManager.getInstance().getConfig().getChannelId());
        mParams.put("openid", openId);
        mParams.put("access_token", accessToken);

        mParams.put("client_ip", Utils.getIpAddress());

        mParams.put("supremesdk", "1");
        mParams.put("sdkType", "supremesdk");
        mParams.put("type", "0");
        mParams.put("hash", EncryptUtils.MD5(Utils.getSign(Utils.sortMap(mParams), "YOUR_SIGN_SECRET")));
        HttpHelper.getInstance().postThirdLoginRequest(THIRD_LOGIN_ROUTE, mParams, new PackNetCallBack() {
            @Override
            public void success(JSONObject response) throws JSONException {
                if (response.has("code") && response.getInt("code") == 0) {
                    JSONObject jsonObject = response.getJSONObject("data");
                    SdkManager.getInstance().sendAccountEvent("event_login_QQ", "0", jsonObject.toString());
                    refreshCacheUserModelAndIsGoToRealNamePage(jsonObject, 3);
                } else {
                    String message = response.getString("message");
                    int code = response.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                    SdkManager.getInstance().sendAccountEvent("event_login_QQ", "1", response.toString());

                }
            }

            @Override
            public void failed(int errorCode, String errorMessage) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode));
                SdkManager.getInstance().sendAccountEvent("event_login_QQ", "1", errorMessage);
            }
        });
    }

    /**
     * Same request shape as thirdToSupreme, but with companyid "313", the WeChat auth code as the
     * only credential, and login way 4, the WeChat label in getLoginName.
     */
    private void wechatLoginToSupreme(String code) {
        mView.startLoadingWitchContent("账号登录中...", 1);
        SdkManager.getInstance().sendAccountEvent("event_login_weixin_confirm", "0", "");
        Map<String, String> mParams = new HashMap<>();

        mParams.put("companyid", "313");
        mParams.put("app_id", SdkManager.getInstance().getConfig().getAppId());
        mParams.put("channelId", SdkManager.getInstance().getConfig().getChannelId());
        mParams.put("code", code);

        mParams.put("client_ip", Utils.getIpAddress());

        mParams.put("supremesdk", "1");
        mParams.put("sdkType", "supremesdk");
        mParams.put("type", "0");
        mParams.put("hash", EncryptUtils.MD5(Utils.getSign(Utils.sortMap(mParams), "YOUR_SIGN_SECRET")));
        HttpHelper.getInstance().postThirdLoginRequest(THIRD_LOGIN_ROUTE, mParams, new PackNetCallBack() {
            @Override
            public void success(JSONObject response) throws JSONException {
                if (response.has("code") && response.getInt("code") == 0) {
                    JSONObject jsonObject = response.getJSONObject("data");
                    SdkManager.getInstance().sendAccountEvent("event_login_weixin", "0", jsonObject.toString());
                    refreshCacheUserModelAndIsGoToRealNamePage(jsonObject, 4);
                } else {
                    String message = response.getString("message");
                    int code = response.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                    SdkManager.getInstance().sendAccountEvent("event_login_weixin", "1", response.toString());
                }

            }

            @Override
            public void failed(int errorCode, String errorMessage) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode));
                SdkManager.getInstance().sendAccountEvent("event_login_weixin", "1", errorMessage);
            }
        });
    }


    /**
     * The user model is parsed and saved locally before branching, so the login is cached even
     * when real-name verification is still required. A RealNameStatus key equal to 0 ends loading
     * and opens the real-name page without the success callback. A missing key or any other value
     * sends the verified event and calls loginCallBack(1000) with the response JSON. For example,
     * {"RealNameStatus":1} goes straight to the 1000 callback.
     */
    protected void refreshCacheUserModelAndIsGoToRealNamePage(JSONObject respJsonObject, int loginWay) {
        SdkActionDelegate.parseLoginDataToUserModel(respJsonObject, loginWay);
        SdkActionDelegate.saveLoginDataToLocal();
        if (respJsonObject.has("RealNameStatus") && (respJsonObject.optInt("RealNameStatus") == 0)) {
            mView.endLoading();
            mView.showRealNamePage();
        } else {
            SdkManager.getInstance().sendBaseEvent("event_law_verified_confirm_result", "0", respJsonObject.toString());

            loginCallBack(1000, respJsonObject.toString());
        }
    }

    /**
     * 拼接隐私协议文案：preContent + 配置中的协议链接（及可选的 appendContent）+ behindContent
     */
    public SpannableStringBuilder createPrivacySpannableStringBuilder(PrivacyContentModel privacyContentModel, final ClickableSpan clickableSpan) {
        // The preContent is appended first so that its optional clickable span can cover the range
        // from 0 to its length.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(privacyContentModel.getPreContent());


        List<String> keyList;
        // putAll into a local LinkedHashMap keeps the config map's iteration order for the links.
        // It also lets the append entry be added without touching the config's own map.
        Map<String, String> pravicyMap = new LinkedHashMap<>();
        pravicyMap.putAll(SdkManager.getInstance().getConfig().getPravicyMap());

        // The span uses a transparent background, no underline and the agreement color. A click
        // clears focus and background, then delegates to the given span only when it is non-null.
        if (privacyContentModel.isPreContentClickable()) {
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    widget.clearFocus();
                    widget.setBackgroundColor(Color.TRANSPARENT);
                    if (clickableSpan != null) clickableSpan.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // A zero-alpha color keeps the text highlight invisible.
                    ds.bgColor = Color.parseColor("#00FFFFFF");
                    ds.setUnderlineText(false);
                    ds.setColor(ResUtils.getColorValue(mActivity, "supreme_user_agree_text_color"));
                }
            }, 0, privacyContentModel.getPreContent().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        keyList = new ArrayList<>();
        // When the config has no agreement links, the appendContent link is skipped too, and only
        // preContent and behindContent appear.
        if (!pravicyMap.isEmpty()) {
            for (String key : pravicyMap.keySet()) {
                keyList.add(key);
            }
            if (!TextUtils.isEmpty(privacyContentModel.getAppendContent())) {
                // If appendContent matches an existing key, put replaces that key's URL and the
                // key is listed twice, so the same text is appended twice with the new URL.
                pravicyMap.put(privacyContentModel.getAppendContent(), privacyContentModel.getAppendUrl());
                keyList.add(privacyContentModel.getAppendContent());
            }
            // Separators depend on the link count. One link gets none. Two links get "和" between
            // them. Three or more get a tab between all but the last two and "和" before the last,
            // so links A, B, C give "A\tB和C".
            for (int keyIndex = 0; keyIndex < keyList.size(); keyIndex++) {
                // Each link text carries a MyUrlSpan built from its URL and the model's fromPage,
                // so tapping it opens that page.
                spannableStringBuilder.append(keyList.get(keyIndex), new BaseLoginDialogView.MyUrlSpan(pravicyMap.get(keyList.get(keyIndex)), privacyContentModel.getFromPage(), mActivity), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (keyList.size() == 1) {
                    spannableStringBuilder.append("");
                } else if (keyList.size() == 2) {
                    if (keyIndex == 0) {
                        spannableStringBuilder.append("和");
                    } else {
                        spannableStringBuilder.append("");
                    }
                } else {
                    if (keyIndex == keyList.size() - 2) {
                        spannableStringBuilder.append("和");
                    } else if (keyIndex == keyList.size() - 1) {
                        spannableStringBuilder.append("");
                    } else {
                        spannableStringBuilder.append("\t");
                    }
                }
            }
        }


        // behindContent is appended only when non-empty; an empty value adds nothing after the
        // links.
        if (!TextUtils.isEmpty(privacyContentModel.getBehindContent())) {
            spannableStringBuilder.append(privacyContentModel.getBehindContent());
        }

        return spannableStringBuilder;
    }

    /**
     * Passes a null span, so tapping the preContent only clears focus and background. The wrappers
     * call the given listeners at click time, so both must be non-null by then.
     */
    public void createPrivacyNewDialog(PrivacyContentModel privacyContentModel, View.OnClickListener cancelClickListener, View.OnClickListener confirmClickListener) {
        SpannableStringBuilder spannableStringBuilder = createPrivacySpannableStringBuilder(privacyContentModel, null);
        DialogManager.getInstance().createPrivacyNewDialog(mActivity, spannableStringBuilder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClickListener.onClick(v);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClickListener.onClick(v);
            }
        });
    }

    /**
     * Returns null here, so any caller needs a subclass override or a null check.
     */
    public PrivacyContentModel createPrivacyDialogPhoneContentModel() {
        return null;
    }

    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        return null;
    }

    /**
     * Maps the login way codes used above to display labels: 1 phone code, 2 password, 3 QQ, 4
     * WeChat, 5 phone number (the shanyan entry), 6 and 7 further providers. Any other code,
     * including the "more" entry's 1000, returns an empty string.
     */
    public static String getLoginName(int loginWay) {
        String loginType = "";
        switch (loginWay) {
            case 1:
                loginType = "验证码登录";
                break;
            case 2:
                loginType = "密码登录";
                break;
            case 3:
                loginType = "QQ登录";
                break;
            case 4:
                loginType = "微信登录";
                break;
            case 5:
                loginType = "手机号登录";
                break;
            case 6:
                loginType = "tap登录";
                break;
            case 7:
                loginType = "抖音登录";
                break;
        }
        return loginType;
    }
}
