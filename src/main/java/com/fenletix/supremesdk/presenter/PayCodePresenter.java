/*
 * Overrides one hook so that leaving the QR-code payment closes the pay dialog held by
 * DialogManager. The countdown, polling and QR drawing all come from the parent.
 */
package com.fenletix.supremesdk.presenter;

import com.fenletix.supremesdk.listener.PayCodeView;
import com.fenletix.supremesdk.manager.DialogManager;

/**
 * 扫码支付页的 presenter。与 PaySingleCodePresenter 是同一个扫码支付流程（倒计时、轮询订单、二维码），
 * 只有确认离开时关闭的弹窗不同：这里关闭 DialogManager 中的支付弹窗，单独扫码支付弹窗也登记在那里。
 */
public class PayCodePresenter extends PaySingleCodePresenter {

    public PayCodePresenter(PayCodeView view) {
        super(view);
    }

    @Override
    protected void closePayDialog() {
        DialogManager.getInstance().disMissSupremePayDialog();
    }
}
