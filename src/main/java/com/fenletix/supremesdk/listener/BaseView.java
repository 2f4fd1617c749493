/*
 * Loading, loading-with-text and short-message actions that every page offers to the code driving
 * it.
 */
package com.fenletix.supremesdk.listener;

/**
 * 所有页面共有的操作
 */
public interface BaseView {
    void startLoading();

    void startLoadingWitchContent(String content, int type);

    void endLoading();

    void showToast(String msg);
}
