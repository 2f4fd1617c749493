/*
 * Checkout page actions: show or hide the pay view, open the QR page with data, and report
 * success, failure or cancel.
 */
package com.fenletix.supremesdk.listener;

import java.util.Map;

/**
 * 收银台页
 */
public interface PayView extends BaseView {
    void showViewForPay();

    void hideViewForPay();

    void goToQRCodePage(Map<String, String> data);

    void success();

    void failed();

    void cancel();
}
