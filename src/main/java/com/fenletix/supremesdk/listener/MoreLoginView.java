package com.fenletix.supremesdk.listener;

/**
 * 更多登录方式页
 */
public interface MoreLoginView extends BaseLoginView {
}
