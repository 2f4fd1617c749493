/*
 * Phone-number and SMS-code pages; the phone page can advance to the code page.
 */
package com.fenletix.supremesdk.listener;

/**
 * 手机号页与短信验证码页
 */
public interface PhoneOrCodeView extends BaseLoginView {
    void goToSmsCodePage();
}
