package com.fenletix.supremesdk.listener;

/**
 * 绑定手机页
 */
public interface BindPhoneView extends BaseView {
}
