/*
 * Describes one login entry on the login pages: the numeric type that decides how a click is
 * handled, the icon resource id and name, the back-end config id, the open and config flags, and
 * two hooks. The presenter builds the built-in SMS, account and one-tap entries. Game-added
 * entries supply a click listener that starts their own authorization, and they receive a callback
 * through which the result comes back to the SDK.
 */
package com.fenletix.supremesdk.model;

import android.view.View;

import com.fenletix.supremesdk.listener.ThirdAuthCallback;

/**
 * 登录方式入口：SDK 内置的（短信、账号、QQ、微信、一键登录、更多）以及游戏通过
 * SdkManager.addThirdLoginView 添加的第三方授权登录
 */
public class ThirdModel {
    /**
     * 1 短信 2 密码 3 QQ 4 微信 5 一键登录 6 TapTap 7 抖音 1000 更多
     */
    private int loginTypeInt;
    /**
     * Android drawable id, looked up by name when the entry is built.
     */
    private int thirdViewResId;
    private String thirdViewName;
    private String loginType;
    /**
     * 后台登录配置中的 id
     */
    private String companyId;
    private boolean open;
    private boolean configSetting;
    private ThirdAuthCallback thirdAuthCallback;
    /**
     * Runs with a null view when a login page picks this entry and its type is neither 3 nor 4.
     */
    private View.OnClickListener loginClick;

    public int getLoginTypeInt() {
        return loginTypeInt;
    }

    public void setLoginTypeInt(int loginTypeInt) {
        this.loginTypeInt = loginTypeInt;
    }

    public int getThirdViewResId() {
        return thirdViewResId;
    }

    public void setThirdViewResId(int thirdViewResId) {
        this.thirdViewResId = thirdViewResId;
    }

    public void setThirdViewName(String thirdViewName) {
        this.thirdViewName = thirdViewName;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isConfigSetting() {
        return configSetting;
    }

    public void setConfigSetting(boolean configSetting) {
        this.configSetting = configSetting;
    }

    /**
     * 游戏完成第三方授权后，通过它把授权参数交给 SDK
     */
    public ThirdAuthCallback getThirdAuthCallback() {
        return thirdAuthCallback;
    }

    public void setThirdAuthCallback(ThirdAuthCallback thirdAuthCallback) {
        this.thirdAuthCallback = thirdAuthCallback;
    }

    public View.OnClickListener getLoginClick() {
        return loginClick;
    }

    public void setLoginClick(View.OnClickListener loginClick) {
        this.loginClick = loginClick;
    }
}
