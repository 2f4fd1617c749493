/*
 * Tests the cashier dialog, where the user picks a payment way and confirms, using PayTestBase
 * helpers to log in, open the cashier for a fixed order, choose a way by its label and read the QR
 * order id. Results arrive as codes: 2000 with "pay success", 2001 with a failure message and 2002
 * with "payment cancelled". QR payment keeps the cashier open and polls the backend, so marking
 * the order paid there is what produces 2000.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PayCashierTest extends PayTestBase {

    @Test
    public void cashierShowsOrderAndUnpaidAlipayReportsCancel() {
        loggedIn();
        openCashier();
        assertEquals("钻石x60", text("supreme_pay_product_details_text"));
        assertEquals("勇者", text("supreme_pay_role_details_text"));
        assertEquals("￥6", text("supreme_pay_amount_details_text"));
        choose("支付宝支付");
        click("supreme_pay_last_button");

        assertEquals("支付已取消", await(2002));
        assertNull(DialogManager.getInstance().getSupremePayDialog());
        // An unpaid Alipay result closes the cashier, and the chosen way is stored under pay_type.
        assertEquals("1011", SpUtils.getSpString(activity, "pay_type", ""));
    }

    @Test
    public void cashierWechatReachesNotInstalled() {
        loggedIn();
        openCashier();
        choose("微信支付");
        click("supreme_pay_last_button");
        assertEquals("微信未安装", toast());
        assertFalse(anyPayResult());
    }

    @Test
    public void cashierQrAsksBeforeLeavingAndReportsPaidOrder() throws Exception {
        loggedIn();
        openCashier();
        choose("支付宝扫码支付");
        click("supreme_pay_last_button");
        String orderId = qrOrderId();

        // Back on the QR cashier asks "give up this payment?"; the right button keeps paying and
        // leaves the cashier showing.
        DialogManager.getInstance().getSupremePayDialog().onBackPressed();
        idle();
        assertEquals("是否放弃本次支付？", text("supreme_widget_exit_content_text"));
        click("supreme_widget_exit_right_button");
        assertTrue(DialogManager.getInstance().getSupremePayDialog().isShowing());

        backend.markOrderPaid(orderId);
        assertEquals("pay success", await(2000));
        assertEquals(View.VISIBLE, view("supreme_pay_qrcode_success_parent").getVisibility());
    }

    @Test
    public void cashierOrderErrorReportsBackendMessage() {
        loggedIn();
        // An id the backend does not know makes the order request fail with its "user does not
        // exist" message, and the cashier then shows its failure page.
        SdkManager.getInstance().getLoginModel().setSndaId("1000000001");
        openCashier();
        choose("支付宝支付");
        click("supreme_pay_last_button");
        assertEquals("用户不存在", await(2001));
        idle();
        assertEquals("支付失败", text("supreme_pay_failed_or_success_content_text"));
    }

    @Test
    public void anOrderReplyWithoutACodeFailsThePayment() throws Exception {
        // A local server on a free port answers every path with JSON that has a message but no
        // code.
        HttpServer payServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        payServer.createContext("/", exchange -> {
            byte[] body = "{\"message\":\"维护中\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        payServer.start();
        try {
            loggedIn();
            openCashier();
            // Set after the cashier opens, so only the order request reaches this server; a reply
            // with no code fails as a data parse error.
            setting("gs_supreme_pay_domain", "http://127.0.0.1:" + payServer.getAddress().getPort());
            choose("支付宝支付");
            click("supreme_pay_last_button");
            assertEquals("解析数据异常", await(2001));
        } finally {
            // Stopped in finally with no delay so the port is freed even when an assertion fails.
            payServer.stop(0);
        }
    }
}
