/*
 * Shared scratch state for a login flow, reached through SdkManager. Pages store the entered phone
 * number and SMS session here, and initShanYan fills the three one-tap fields once its lookup
 * returns a number. clearWithKeepShanYan resets only the per-attempt fields, because in the shown
 * code only initShanYan fills the one-tap fields.
 */
package com.fenletix.supremesdk.model;

/**
 * 一次登录过程中的临时数据（手机号、短信会话），以及一键登录取到的号码信息
 */
public class SupremeLoginCachesModel {
    private String phoneNumber;
    private String smsCodeSession;
    /**
     * 服务器返回的手机号，优先于用户输入的 phoneNumber 显示
     */
    private String changeNumber;
    /**
     * 一键登录：脱敏手机号、运营商名称、运营商协议地址
     */
    private String shanYanNumber;
    private String shanYanName;
    private String shanYanUrl;

    /**
     * 清除本次登录的临时数据，保留一键登录的号码信息
     */
    public void clearWithKeepShanYan() {
        // After this, the getters return null for these three fields until they are set again.
        phoneNumber = null;
        smsCodeSession = null;
        changeNumber = null;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSmsCodeSession() {
        return smsCodeSession;
    }

    public void setSmsCodeSession(String smsCodeSession) {
        this.smsCodeSession = smsCodeSession;
    }

    public String getChangeNumber() {
        return changeNumber;
    }

    public void setChangeNumber(String changeNumber) {
        this.changeNumber = changeNumber;
    }

    public String getShanYanNumber() {
        return shanYanNumber;
    }

    public void setShanYanNumber(String shanYanNumber) {
        this.shanYanNumber = shanYanNumber;
    }

    public String getShanYanName() {
        return shanYanName;
    }

    public void setShanYanName(String shanYanName) {
        this.shanYanName = shanYanName;
    }

    public String getShanYanUrl() {
        return shanYanUrl;
    }

    public void setShanYanUrl(String shanYanUrl) {
        this.shanYanUrl = shanYanUrl;
    }
}
