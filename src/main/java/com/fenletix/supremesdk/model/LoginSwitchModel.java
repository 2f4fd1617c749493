/*
 * Flags for which login ways are on, plus sort values for the SMS and password entries, filled
 * from the login config. All fields start at Java defaults, false and 0, so before the config is
 * parsed every way reads as off. isShanYanConfigSuccess is separate: initShanYan sets it true only
 * after both the one-tap init and the phone-number fetch return the success code and the result
 * parses.
 */
package com.fenletix.supremesdk.model;

/**
 * 登录方式开关与排序，由登录配置解析得到（ViewManager.parseLoginConfig）
 */
public class LoginSwitchModel {
    /**
     * 一键登录 SDK 初始化并取号成功
     */
    public boolean isShanYanConfigSuccess;
    private boolean freeLoginOpen;
    private boolean realNameOpen;
    /**
     * Position of the SMS entry relative to pwdLoginSort; it stays at 0 until set.
     */
    private int smsLoginSort;
    private boolean smsLoginOpen;
    private int pwdLoginSort;
    private boolean pwdLoginOpen;
    private boolean registerOpen;
    private boolean QQLoginOpen;
    private boolean wechatLoginOpen;

    public boolean isFreeLoginOpen() {
        return freeLoginOpen;
    }

    public void setFreeLoginOpen(boolean freeLoginOpen) {
        this.freeLoginOpen = freeLoginOpen;
    }

    public void setRealNameOpen(boolean realNameOpen) {
        this.realNameOpen = realNameOpen;
    }

    public int getSmsLoginSort() {
        return smsLoginSort;
    }

    public void setSmsLoginSort(int smsLoginSort) {
        this.smsLoginSort = smsLoginSort;
    }

    public boolean isSmsLoginOpen() {
        return smsLoginOpen;
    }

    public void setSmsLoginOpen(boolean smsLoginOpen) {
        this.smsLoginOpen = smsLoginOpen;
    }

    public int getPwdLoginSort() {
        return pwdLoginSort;
    }

    public void setPwdLoginSort(int pwdLoginSort) {
        this.pwdLoginSort = pwdLoginSort;
    }

    public boolean isPwdLoginOpen() {
        return pwdLoginOpen;
    }

    public void setPwdLoginOpen(boolean pwdLoginOpen) {
        this.pwdLoginOpen = pwdLoginOpen;
    }

    public boolean isRegisterOpen() {
        return registerOpen;
    }

    public void setRegisterOpen(boolean registerOpen) {
        this.registerOpen = registerOpen;
    }

    public boolean isQQLoginOpen() {
        return QQLoginOpen;
    }

    public void setQQLoginOpen(boolean QQLoginOpen) {
        this.QQLoginOpen = QQLoginOpen;
    }

    public boolean isWechatLoginOpen() {
        return wechatLoginOpen;
    }

    public void setWechatLoginOpen(boolean wechatLoginOpen) {
        this.wechatLoginOpen = wechatLoginOpen;
    }
}
