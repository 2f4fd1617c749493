/*
 * Standalone QR-payment dialog whose only page is ViewManager.PAY_SINGLE_CODE_CLASS_NAME, fed with
 * the map from setDataMap. While created it also fills DialogManager's payment-dialog slot.
 * Clearing empties both that slot and PaySingleManager's reference.
 */
package com.fenletix.supremesdk.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.PaySingleManager;
import com.fenletix.supremesdk.manager.ViewManager;

import java.util.Map;

/**
 * 单独扫码支付弹窗（PaySingleManager 发起），只有一个扫码支付页面。
 * 显示期间也登记为 DialogManager 的支付弹窗，扫码页面中关闭支付弹窗的操作同样关闭它。
 */
public class SupremePaySingleDialog extends SupremePayDialog {
    /**
     * Data handed to the first page through getFirstPageData. It stays null if setDataMap is never
     * called.
     */
    private Map<String, String> mDataMap;

    public SupremePaySingleDialog(Activity activity) {
        super(activity);
    }

    /**
     * 扫码页面的数据：appLink、payType、orderId，需在 show 之前设置
     */
    public void setDataMap(Map<String, String> dataMap) {
        mDataMap = dataMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate runs, so DialogManager already points at this dialog
        // while the base class creates itself.
        DialogManager.getInstance().setSupremePayDialog(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    String getFirstPageName() {
        return ViewManager.PAY_SINGLE_CODE_CLASS_NAME;
    }

    @Override
    Map<String, String> getFirstPageData() {
        return mDataMap;
    }

    @Override
    void clearDialogField() {
        // The parent call empties DialogManager's payment slot first, then PaySingleManager's own
        // slot is emptied, so neither keeps this dialog after clearing.
        super.clearDialogField();
        PaySingleManager.getInstance().setSupremePaySingleDialog(null);
    }
}
