/*
 * One-tap login page: shows the number with operator and agreement link, moves on, or shows a
 * privacy dialog.
 */
package com.fenletix.supremesdk.listener;

/**
 * 一键登录页
 */
public interface ShanYanView extends BaseLoginView {
    void showPhoneNumber(String number, String operator, String url);

    void goToNextPage();

    void showDialogPrivacyContent(String privacyShow, String content);
}
