package com.fenletix.supremesdk.listener;

/**
 * 实名认证页
 */
public interface RealNameView extends BaseView {
}
