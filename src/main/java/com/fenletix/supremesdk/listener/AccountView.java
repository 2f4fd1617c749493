package com.fenletix.supremesdk.listener;

/**
 * 账号密码登录页
 */
public interface AccountView extends BaseLoginView {
}
