/*
 * Tests SdkManager.pay called straight with a pay type, bypassing the cashier. params builds a
 * fixed order for a given type; results arrive as codes 2000 or 2001, or only as toasts when
 * payment never starts. Alipay and WeChat are stubbed: PayTask.setNextResultPaid makes the next
 * Alipay call succeed, wechatRequest gives the request bundle handed to WeChat, and
 * answerFromWechat delivers WeChat's reply to WXPayEntryActivity. QR types open their own dialog,
 * held by PaySingleManager, and poll until the backend marks the order paid.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.calnelor.zjsh.cn.wxapi.WXPayEntryActivity;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.PaySingleManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;

public class PayDirectTest extends PayTestBase {

    @Test
    public void payBeforeInitDoesNothingAndBeforeLoginIsRefused() {
        // Before init pay does nothing visible, no toast and no loading dialog; after init but
        // before login it is refused with a toast asking to log in again.
        SdkManager.getInstance().pay(params("aliPay"));
        assertEquals("", toast());
        assertNull(DialogManager.getInstance().getSupremeLoadingDialog());

        initSdk(config());
        SdkManager.getInstance().pay(params(null));
        assertEquals("支付状态异常，请重新登录。", toast());
        assertNull(DialogManager.getInstance().getSupremeLoadingDialog());
        assertFalse(anyPayResult());
    }

    @Test
    public void aliPayReportsPaid() {
        loggedIn();
        PayTask.setNextResultPaid();
        SdkManager.getInstance().pay(params("aliPay"));
        // Alipay success gives 2000 with an empty message.
        assertEquals("", await(2000));
    }

    @Test
    public void wechatPayReachesNotInstalled() {
        loggedIn();
        SdkManager.getInstance().pay(params("wechatPay"));
        assertEquals("微信未安装", toast());
        assertFalse(anyPayResult());
    }

    @Test
    public void wechatPayHandsTheBackendsPrepayToWechatWhoseAnswerReportsPaid() throws Exception {
        installWechat();
        loggedIn();
        SdkManager.getInstance().pay(params("wechatPay"));
        waitUntil(() -> report("event_pay_order_create") != null);
        // The order-create report holds the backend's prepay reply, and each field handed to
        // WeChat must match it; no result is sent until WeChat answers.
        JSONObject order = new JSONObject(report("event_pay_order_create").getString("message"));
        PayReq req = new PayReq();
        req.fromBundle(wechatRequest());
        assertEquals(order.getString("appid"), req.appId);
        assertEquals(order.getString("prepayid"), req.prepayId);
        assertEquals(order.getString("sign"), req.sign);
        assertFalse(anyPayResult());

        PayResp resp = new PayResp();
        // WeChat's answer only needs the prepay id; the resulting 2000 message is JSON carrying
        // the order's extension.
        resp.prepayId = req.prepayId;
        answerFromWechat(WXPayEntryActivity.class, resp);
        assertTrue(await(2000).contains("\"extension\":\"ext\""));
    }

    @Test
    public void qrPayOpensItsOwnDialogAndReportsPaidOrder() throws Exception {
        loggedIn();
        SdkManager.getInstance().pay(params("wechatPayQR"));
        String orderId = qrOrderId();
        assertEquals("商品信息：钻石x60", text("supreme_pay_qrcode_product_name_tv"));
        assertEquals("6", text("supreme_pay_qrcode_amount_tv"));

        backend.markOrderPaid(orderId);
        assertEquals("pay success", await(2000));
    }

    @Test
    public void leavingQrPageAsksAndStopsPolling() throws Exception {
        loggedIn();
        SdkManager.getInstance().pay(params("aliPayQR"));
        String orderId = qrOrderId();
        PaySingleManager.getInstance().getSupremePaySingleDialog().onBackPressed();
        idle();
        assertEquals("是否放弃本次支付？", text("supreme_widget_exit_content_text"));
        click("supreme_widget_exit_left_button");
        assertNull(PaySingleManager.getInstance().getSupremePaySingleDialog());

        backend.markOrderPaid(orderId);
        // Two and a half seconds after the order is marked paid no result has come, so giving up
        // stopped the polling as well as closing the dialog.
        Thread.sleep(2500);
        assertFalse(anyPayResult());
    }

    @Test
    public void qrUrlTypesReportTheLinkAtOnce() throws Exception {
        loggedIn();
        SdkManager.getInstance().pay(params("aliPayQRUrl"));
        // Url types report at once with the link instead of opening a dialog: payType drops the
        // Url suffix, and QRTime and the extension come with it.
        JSONObject result = new JSONObject(await(2000));
        assertEquals("aliPayQR", result.getString("payType"));
        assertEquals("600", result.getString("QRTime"));
        assertEquals("ext", result.getString("extension"));
        assertTrue(result.getString("QRUrl").contains("/qrpay?order_id="));

        codes.clear();
        messages.clear();
        SdkManager.getInstance().pay(params("wechatPayQRUrl"));
        assertEquals("wechatPayQR", new JSONObject(await(2000)).getString("payType"));
    }

    @Test
    public void unknownTypeAndBackendErrorReportFailure() {
        loggedIn();
        SdkManager.getInstance().pay(params("unionPay"));
        assertEquals("未知的支付类型", await(2001));

        codes.clear();
        messages.clear();
        SupremeSdkPayParams free = params("aliPay");
        // A price of 0 is rejected with "wrong amount", just as the unknown type above is rejected
        // with its own 2001 message.
        free.setPrice("0");
        SdkManager.getInstance().pay(free);
        assertEquals("金额错误", await(2001));
    }
}
