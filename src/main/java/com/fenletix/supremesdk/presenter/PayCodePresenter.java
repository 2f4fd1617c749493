package com.fenletix.supremesdk.presenter;

import android.view.View;

import com.fenletix.supremesdk.listener.PayCodeView;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;

/**
 * 扫码支付页的 presenter。与 PaySingleCodePresenter 是同一个扫码支付流程（倒计时、轮询订单、二维码），
 * 只有确认离开时关闭的弹窗不同：这里关闭 DialogManager 中的支付弹窗，单独扫码支付弹窗也登记在那里。
 */
public class PayCodePresenter extends PaySingleCodePresenter {

    public PayCodePresenter(PayCodeView view) {
        super(view);
    }

    /**
     * 离开支付页面时，选择确认
     */
    @Override
    public void showLeaveQRCodePage() {
        SdkManager.getInstance().sendPayEvent("event_pay_QR_reconfirm_window_show", "0", getPayRoutType());
        DialogManager.getInstance().createQRCodePayDialog(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkManager.getInstance().sendPayEvent("event_pay_QR_reconfirm_window_exit_click", "0", getPayRoutType());
                DialogManager.getInstance().disMissSupremePayDialog();
                SdkManager.getInstance().sendPayEvent("event_pay_QR_shut", "0", getPayRoutType());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkManager.getInstance().sendPayEvent("event_pay_QR_reconfirm_window_continue_click", "0", getPayRoutType());
            }
        });
    }
}
