/*
 * Picks which dialog class to open for the login, real-name, pay and bind flows, and holds the
 * login switches parsed from the server's login config. parseLoginConfig fills a LoginSwitchModel
 * from JSON. settingThirdLoginConfig then records third-party entries by sort value in a TreeMap,
 * and sortThirdModel turns that map into an ordered list of ThirdModel buttons. getViewClassName
 * reads the type stored by setViewType and, for login, chooses between the history, ShanYan,
 * phone-code and account pages using the logout flag and the parsed switches. The switch model and
 * both collections are created on demand by their getters, so those getters never return null.
 */
package com.fenletix.supremesdk.manager;

import android.app.Application;
import android.text.TextUtils;

import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.core.util.fastjson.JSON;
import com.fenletix.supremesdk.model.LoginSwitchModel;
import com.fenletix.supremesdk.model.SdkLoginConfigModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.view.activity.AccountDialogView;
import com.fenletix.supremesdk.view.activity.BindPhoneDialogView;
import com.fenletix.supremesdk.view.activity.HistoryDialogView;
import com.fenletix.supremesdk.view.activity.MoreLoginDialogView;
import com.fenletix.supremesdk.view.activity.PayCodeDialogView;
import com.fenletix.supremesdk.view.activity.PayDialogView;
import com.fenletix.supremesdk.view.activity.PaySingleCodeDialogView;
import com.fenletix.supremesdk.view.activity.PhoneCodeDialogView;
import com.fenletix.supremesdk.view.activity.RealNameDialogView;
import com.fenletix.supremesdk.view.activity.RegisterDialogView;
import com.fenletix.supremesdk.view.activity.ShanYanDialogView;
import com.fenletix.supremesdk.view.activity.SmsCodeDialogView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class ViewManager {
    /**
     * View type keys that getViewClassName switches on; any other value falls back to the account
     * page.
     */
    public static final String VIEW_TYPE_LOGIN = "login";
    public static final String VIEW_TYPE_REAL_NAME = "real_name";
    public static final String VIEW_TYPE_PAY = "pay";
    public static final String VIEW_TYPE_BIND = "bind";
    /**
     * Canonical class names handed to callers as strings by getViewClassName and getLoginView.
     */
    public static final String ACCOUNT_CLASS_NAME = AccountDialogView.class.getCanonicalName();
    public static final String PHONE_CODE_CLASS_NAME = PhoneCodeDialogView.class.getCanonicalName();
    public static final String REGISTER_CLASS_NAME = RegisterDialogView.class.getCanonicalName();
    public static final String REAL_NAME_CLASS_NAME = RealNameDialogView.class.getCanonicalName();
    public static final String SMS_CODE_CLASS_NAME = SmsCodeDialogView.class.getCanonicalName();
    public static final String HISTORY_CLASS_NAME = HistoryDialogView.class.getCanonicalName();
    public static final String SHAN_YAN_CLASS_NAME = ShanYanDialogView.class.getCanonicalName();
    public static final String PAY_CLASS_NAME = PayDialogView.class.getCanonicalName();
    public static final String PAY_CODE_CLASS_NAME = PayCodeDialogView.class.getCanonicalName();
    public static final String PAY_SINGLE_CODE_CLASS_NAME = PaySingleCodeDialogView.class.getCanonicalName();
    public static final String BIND_PHONE_CLASS_NAME = BindPhoneDialogView.class.getCanonicalName();
    public static final String MORE_LOGIN_CLASS_NAME = MoreLoginDialogView.class.getCanonicalName();
    /**
     * Set through setLogoutCall; when true, the login view is the history page whatever the other
     * switches say.
     */
    private boolean isLogoutCall = false;
    /**
     * Only stored and read back by its accessors; nothing else in this class consults it.
     */
    private boolean isFirstHistoryView = false;
    private String mViewType;
    private LoginSwitchModel mLoginSwitchModel;
    /**
     * Maps a config sort value to a third-party id string. TreeMap keeps the keys ascending, so
     * sortThirdModel emits buttons lowest sort first. Two entries with the same sort leave only
     * the id written last.
     */
    private TreeMap<Integer, String> mThirdLoginSortMap = new TreeMap<>();
    /**
     * Ordered button list that sortThirdModel appends to; parseLoginConfig clears it before each
     * parse.
     */
    private List<ThirdModel> mThirdSortModel = new ArrayList<>();

    /**
     * Priority order is logout call, then ShanYan, then the phone-code page when SMS outranks
     * password, and otherwise the account page.
     */
    private String getLoginView() {
        if (isLogoutCall) {
            return HISTORY_CLASS_NAME;
        }
        if (isShanYanOpen()) {
            return SHAN_YAN_CLASS_NAME;
        }
        if (showPhoneCodePage()) {
            return PHONE_CODE_CLASS_NAME;
        }
        return ACCOUNT_CLASS_NAME;
    }

    /**
     * Needs both isShanYanConfigSuccess and the free-login switch, which parseLoginConfig sets
     * when data.free.login == 0.
     */
    public boolean isShanYanOpen() {
        return getLoginSwitchModel().isShanYanConfigSuccess && getLoginSwitchModel()
                .isFreeLoginOpen();
    }

    /**
     * A null or empty type, or a value that matches none of the four constants, yields the account
     * page; only the login type consults the switches.
     */
    public String getViewClassName() {
        if(TextUtils.isEmpty(mViewType)) {
            return ACCOUNT_CLASS_NAME;
        }
        String className;
        switch (mViewType) {
            case VIEW_TYPE_LOGIN: {
                className = getLoginView();
            }
            break;
            case VIEW_TYPE_REAL_NAME: {
                className = REAL_NAME_CLASS_NAME;
            }
            break;
            case VIEW_TYPE_PAY: {
                className = PAY_CLASS_NAME;
            }
            break;
            case VIEW_TYPE_BIND: {
                className = BIND_PHONE_CLASS_NAME;
            }
            break;
            default: {
                className = ACCOUNT_CLASS_NAME;
            }
            break;
        }
        return className;
    }

    public boolean isFirstHistoryView() {
        return isFirstHistoryView;
    }

    public void setFirstHistoryView(boolean firstHistoryView) {
        isFirstHistoryView = firstHistoryView;
    }

    /**
     * Compares the sort values only and ignores the open flags; for example, sms 2 and pwd 1 give
     * true.
     */
    public boolean isSmsSortAfterAccountLogin() {
        return getLoginSwitchModel().getSmsLoginSort() > getLoginSwitchModel().getPwdLoginSort();
    }

    /**
     * True when only password login is open, or when both are open and password has the smaller
     * sort. For example, pwd 1 and sms 2 give true, while equal sorts give false.
     */
    public boolean showAccountPage() {
        if (getLoginSwitchModel() == null) {
            return false;
        }
        boolean isAccountOpen = getLoginSwitchModel().isPwdLoginOpen();
        boolean isMobileMsgOpen = getLoginSwitchModel().isSmsLoginOpen();
        if (isAccountOpen && !isMobileMsgOpen) {
            return true;
        }
        if (isAccountOpen && isMobileMsgOpen) {
            return getLoginSwitchModel().getPwdLoginSort() < getLoginSwitchModel().getSmsLoginSort();
        }
        return false;
    }

    /**
     * Mirror of showAccountPage for SMS. With equal sorts both methods return false, so
     * getLoginView falls through to the account page.
     */
    public boolean showPhoneCodePage() {
        if (getLoginSwitchModel() == null) {
            return false;
        }
        boolean isAccountOpen = getLoginSwitchModel().isPwdLoginOpen();
        boolean isMobileMsgOpen = getLoginSwitchModel().isSmsLoginOpen();
        if (!isAccountOpen && isMobileMsgOpen) {
            return true;
        }
        if (isAccountOpen && isMobileMsgOpen) {
            return getLoginSwitchModel().getPwdLoginSort() > getLoginSwitchModel().getSmsLoginSort();
        }
        return false;
    }

    /**
     * Both third-party collections are cleared first, so a null or data-less response leaves them
     * empty while the switch model keeps its earlier values. In this config, login == 0 means
     * open, whereas realname uses 1 for open.
     */
    public void parseLoginConfig(String data) {
        getThirdSortModel().clear();
        getThirdLoginSortMap().clear();
        SdkLoginConfigModel response = JSON.parseObject(data, SdkLoginConfigModel.class);
        if (response == null) {
            return;
        }
        if (response.data == null) {
            return;
        }
        if (response.data.free != null) {
            getLoginSwitchModel().setFreeLoginOpen(response.data.free.login == 0);
        }
        getLoginSwitchModel().setRealNameOpen(response.data.realname == 1);
        if (response.data.sms != null) {
            getLoginSwitchModel().setSmsLoginSort(response.data.sms.sort);
            getLoginSwitchModel().setSmsLoginOpen(response.data.sms.login == 0);
        } else {
            // A missing sms block closes SMS login but keeps the previous SMS sort value.
            getLoginSwitchModel().setSmsLoginOpen(false);
        }
        if (response.data.pwd != null) {
            getLoginSwitchModel().setPwdLoginSort(response.data.pwd.sort);
            getLoginSwitchModel().setPwdLoginOpen(response.data.pwd.login == 0);
            // Registration follows pwd.reg with the same rule that 0 means open.
            getLoginSwitchModel().setRegisterOpen(response.data.pwd.reg == 0);

        } else {
            // A missing pwd block closes password login and leaves the register flag and sort
            // unchanged.
            getLoginSwitchModel().setPwdLoginOpen(false);
        }
        settingThirdLoginConfig(response);
    }

    /**
     * 更新第三方配置参数
     *
     * @param response
     */
    private void settingThirdLoginConfig(SdkLoginConfigModel response) {
        // Each entry is matched by id. Id 312 drives setQQLoginOpen, 313 drives
        // setWechatLoginOpen, and an id equal to a registered ThirdModel's company id sets that
        // model's open flag. Every match records its sort in the map; unmatched ids are skipped.
        if (response.data == null || response.data.loginconfig == null) {
            return;
        }
        for (int i = 0; i < response.data.loginconfig.size(); i++) {
            SdkLoginConfigModel.DataDTO.LoginconfigDTO loginconfigDTO = response.data.loginconfig.get(i);
            if (String.valueOf(loginconfigDTO.id).equals("312")) {
                getThirdLoginSortMap().put(loginconfigDTO.sort, String.valueOf(loginconfigDTO.id));
                getLoginSwitchModel().setQQLoginOpen(loginconfigDTO.login == 0);
            } else if (String.valueOf(loginconfigDTO.id).equals("313")) {
                getThirdLoginSortMap().put(loginconfigDTO.sort, String.valueOf(loginconfigDTO.id));
                getLoginSwitchModel().setWechatLoginOpen(loginconfigDTO.login == 0);
            }
            for (ThirdModel model : SdkManager.getInstance().getLoginThirdModels()) {
                if (String.valueOf(loginconfigDTO.id).equals(model.getCompanyId())) {
                    getThirdLoginSortMap().put(loginconfigDTO.sort, String.valueOf(loginconfigDTO.id));
                    model.setOpen(loginconfigDTO.login == 0);
                }
            }
        }
        // Called only after the whole loop, so the open flags read by hasQQLogin, hasWechatLogin
        // and ThirdModel.isOpen all reflect this response.
        sortThirdModel();
    }

    /**
     * Both a non-empty getQqAppId value in the SDK config and the server's open flag are required.
     */
    public boolean hasQQLogin() {
        boolean hasAppId = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getQqAppId());
        boolean isOpen = getLoginSwitchModel().isQQLoginOpen();
        return hasAppId && isOpen;
    }

    protected boolean hasWechatLogin() {
        boolean hasAppId = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getWechatAppId());
        boolean isOpen = getLoginSwitchModel().isWechatLoginOpen();
        return hasAppId && isOpen;
    }

    /**
     * Walks the sort keys in ascending order. For each key it appends a built-in button when the
     * key's id is 313 or 312 and that login is available, then any registered model whose company
     * id matches and that is open with isConfigSetting. For example, the map {1:"312", 2:"313"}
     * with both logins available gives the 312 button (type 3) before the 313 button (type 4).
     */
    public void sortThirdModel() {
        TreeMap<Integer, String> map = getThirdLoginSortMap();
        Application application = SdkManager.getInstance().mApplication;
        Set<Integer> keys = map.keySet();
        for (Integer key : keys) {
            if (hasWechatLogin() && map.get(key).equals("313")) {

                ThirdModel model = new ThirdModel();
                model.setLoginTypeInt(4);
                // The drawable id is looked up by name at run time in the host application.
                model.setThirdViewResId(ResourceUtils.getResourceID(application, "R.drawable.supreme_btn_wechat_img"));
                model.setThirdViewName("wechat");
                model.setLoginType("wechat");
                getThirdSortModel().add(model);
            }
            if (hasQQLogin() && map.get(key).equals("312")) {

                ThirdModel model = new ThirdModel();
                model.setLoginTypeInt(3);
                model.setThirdViewResId(ResourceUtils.getResourceID(application, "R.drawable.supreme_btn_qq_img"));
                model.setThirdViewName("qq");
                model.setLoginType("qq");
                getThirdSortModel().add(model);
            }
            if (!SdkManager.getInstance().getLoginThirdModels().isEmpty()) {
                for (ThirdModel model : SdkManager.getInstance().getLoginThirdModels()) {
                    // A registered model needs both the server open flag and isConfigSetting
                    // before it is listed.
                    if (model.isOpen() && model.isConfigSetting())
                        if (map.get(key).equals(model.getCompanyId())) {
                            getThirdSortModel().add(model);
                        }
                }
            }

        }
    }

    public boolean isLogoutCall() {
        return isLogoutCall;
    }

    public void setLogoutCall(boolean logoutCall) {
        isLogoutCall = logoutCall;
    }

    /**
     * Created on first access, so the parse and query methods can dereference it directly.
     */
    public LoginSwitchModel getLoginSwitchModel() {
        if (mLoginSwitchModel == null) {
            mLoginSwitchModel = new LoginSwitchModel();
        }
        return mLoginSwitchModel;
    }

    public void setLoginSwitchModel(LoginSwitchModel loginSwitchModel) {
        mLoginSwitchModel = loginSwitchModel;
    }

    public String getViewType() {
        return mViewType;
    }

    public void setViewType(String viewType) {
        mViewType = viewType;
    }

    public TreeMap<Integer, String> getThirdLoginSortMap() {
        if (mThirdLoginSortMap == null) {
            mThirdLoginSortMap = new TreeMap<>();
        }
        return mThirdLoginSortMap;
    }

    public void setThirdLoginSortMap(TreeMap<Integer, String> thirdLoginSortMap) {
        mThirdLoginSortMap = thirdLoginSortMap;
    }

    public List<ThirdModel> getThirdSortModel() {
        if (mThirdSortModel == null) {
            mThirdSortModel = new ArrayList<>();
        }
        return mThirdSortModel;
    }

    public void setThirdSortModel(List<ThirdModel> thirdSortModel) {
        mThirdSortModel = thirdSortModel;
    }
}
