package com.fenletix.supremesdk.listener;

/**
 * 注册页
 */
public interface RegisterView extends BaseLoginView {
    /**
     * 用户名已存在
     */
    void showUserHasExistStatus();
}
