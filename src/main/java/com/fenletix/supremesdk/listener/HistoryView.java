/*
 * Saved-accounts page, which can also switch over to the login page.
 */
package com.fenletix.supremesdk.listener;

/**
 * 历史账号（切换账号）页
 */
public interface HistoryView extends BaseLoginView {
    void showLoginPage();
}
