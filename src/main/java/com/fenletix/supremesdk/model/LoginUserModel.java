/*
 * A fresh instance is built for each login from the response data, using optString and optInt, so
 * missing keys become empty strings or 0. SdkManager holds it as the current user.
 * saveLoginDataToLocal copies sndaId, accountName, autoSessionKey and type into the saved history,
 * and skips saving when sndaId is empty.
 */
package com.fenletix.supremesdk.model;

/**
 * 当前登录用户，由登录返回的 data 生成（SdkActionDelegate.parseLoginDataToUserModel）
 */
public class LoginUserModel {
    private String sndaId;
    private String tgt;
    /**
     * 登录方式，见 ThirdModel 的 loginTypeInt
     */
    private int type;
    private String accountName;
    /**
     * Copied into the saved history, where auto login later sends it as autoLoginSessionKey.
     */
    private String autoSessionKey;
    /**
     * "1" 已实名
     */
    private String realNameStatus;
    /**
     * Reads 0 when the response lacks the key, the same as an explicit 0.
     */
    private int isAdult;
    private int userAge;

    public String getSndaId() {
        return sndaId;
    }

    public void setSndaId(String sndaId) {
        this.sndaId = sndaId;
    }

    public String getTgt() {
        return tgt;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAutoSessionKey() {
        return autoSessionKey;
    }

    public void setAutoSessionKey(String autoSessionKey) {
        this.autoSessionKey = autoSessionKey;
    }

    public String getRealNameStatus() {
        return realNameStatus;
    }

    public void setRealNameStatus(String realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public int getIsAdult() {
        return isAdult;
    }

    public void setIsAdult(int isAdult) {
        this.isAdult = isAdult;
    }

    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }
}
