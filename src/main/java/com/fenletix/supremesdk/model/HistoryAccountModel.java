/*
 * Plain holder for one saved account. sndaId is the identity that SdkActionDelegate.putHistory
 * dedupes on, so no list it builds holds two records with the same sndaId. type copies the user's
 * login way, and password is filled only when that type is 2, in which case it holds the session
 * key.
 */
package com.fenletix.supremesdk.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 本地历史账号，以 JSON 数组保存在 supreme_login_history 中。
 * mAccountName / mAutoSessionKey 与 getAccountName / getAutoSessionKey 是同一份数据；
 * 两个字段不单独写入 JSON（只写 accountName / autoSessionKey），读取时两种名称都认。
 */
public class HistoryAccountModel {
    @JSONField(serialize = false)
    public String mAccountName;
    @JSONField(serialize = false)
    public String mAutoSessionKey;
    private String sndaId;
    private int type;
    private String password;

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        this.mAccountName = accountName;
    }

    public String getAutoSessionKey() {
        return mAutoSessionKey;
    }

    public void setAutoSessionKey(String autoSessionKey) {
        this.mAutoSessionKey = autoSessionKey;
    }

    public String getSndaId() {
        return sndaId;
    }

    public void setSndaId(String sndaId) {
        this.sndaId = sndaId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
