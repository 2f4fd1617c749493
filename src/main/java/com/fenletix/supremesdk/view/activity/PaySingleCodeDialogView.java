/*
 * QR-code payment page that reuses the parent's whole setup and then overwrites the product name
 * and amount with the order held by PaySingleManager.
 */
package com.fenletix.supremesdk.view.activity;

import android.view.View;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.manager.PaySingleManager;
import com.fenletix.supremesdk.model.SupremePayCachesModel;

/**
 * 单独扫码支付页（SupremePaySingleDialog）。与收银台的扫码页相同，
 * 只是商品信息来自 PaySingleManager 保存的订单，而不是 SdkManager 的收银台订单。
 */
public class PaySingleCodeDialogView extends PayCodeDialogView {

    @Override
    void initChildView(View view) {
        super.initChildView(view);
        // Read after the parent's setup so these values replace whatever it wrote; this needs
        // PaySingleManager to already hold the order.
        SupremePayCachesModel payCachesModel = PaySingleManager.getInstance().getPayCachesModel();
        TextView productNameTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_product_name_tv"));
        productNameTv.setText(String.format("商品信息：%s", payCachesModel.getProductName()));
        TextView productAmountTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_amount_tv"));
        productAmountTv.setText(payCachesModel.getPrice());
    }
}
