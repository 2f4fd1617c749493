/*
 * Adds a way to open the real-name verification page to the shared page actions.
 */
package com.fenletix.supremesdk.listener;

/**
 * 登录类页面
 */
public interface BaseLoginView extends BaseView {
    void showRealNamePage();
}
