/*
 * QR-code payment page: shows the code, a repeat-payment notice and changing time text.
 */
package com.fenletix.supremesdk.listener;

import android.graphics.drawable.Drawable;

/**
 * 扫码支付页
 */
public interface PayCodeView extends PayView {
    void showQrcode(Drawable qrCode);

    void showRepeatPay();

    void changeShowTime(String text);
}
