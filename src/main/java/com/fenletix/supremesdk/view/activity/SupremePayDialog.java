/*
 * Cashier dialog that hosts the payment and QR-payment pages. Its first page is the class name
 * ViewManager currently reports. The clearDialogField hook empties DialogManager's payment-dialog
 * slot.
 */
package com.fenletix.supremesdk.view.activity;

import android.app.Activity;

import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;

/**
 * 收银台弹窗：支付页面和扫码支付页面。第一个页面由 ViewManager 按当前的页面类型决定
 */
public class SupremePayDialog extends BaseHostDialog {

    public SupremePayDialog(Activity activity) {
        super(activity);
    }

    @Override
    String getFirstPageName() {
        return SdkManager.getInstance().getViewManager().getViewClassName();
    }

    @Override
    void clearDialogField() {
        DialogManager.getInstance().setSupremePayDialog(null);
    }
}
