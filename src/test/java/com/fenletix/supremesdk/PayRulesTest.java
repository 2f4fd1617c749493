/*
 * Checks pay rules that lie below the pages, reaching private presenter and manager methods by
 * reflection through call. Alipay result strings go through both PayPresenter and
 * PaySingleManager. The cashier's type list is built from a pay config written straight into
 * SdkManager's pay cache, together with the saved "pay_type" preference. The QR page's countdown
 * runs on the main looper's clock. The order map's pay_params and MD5 hash are rebuilt here and
 * compared. Each test starts from reset singletons, so the pay cache holds only what the test puts
 * in.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.manager.PaySingleManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PayTypeItemModel;
import com.fenletix.supremesdk.model.SdkPayConfigModel;
import com.fenletix.supremesdk.model.SdkPayConfigModel.DataDTO.PayTypeDTO;
import com.fenletix.supremesdk.presenter.PayPresenter;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public class PayRulesTest extends PayTestBase {

    @SuppressWarnings("unchecked")
    private static <T> T call(Object target, String name, String arg) throws Exception {
        // getDeclaredMethod only finds a method the runtime class itself declares with one String
        // parameter, so an inherited parseAliPayResult or getOrderMap would not be found;
        // setAccessible lets a private one be invoked.
        Method method = target.getClass().getDeclaredMethod(name, String.class);
        method.setAccessible(true);
        // The cast to T is unchecked, so a wrong expected type fails only where the result is
        // used.
        return (T) method.invoke(target, arg);
    }

    @Test
    public void aliPayResultIsReadFromBracedFields() throws Exception {
        // The same inputs go through both parsers, so the two must agree field for field.
        for (Object parser : new Object[]{new PayPresenter(null), PaySingleManager.getInstance()}) {
            // Each value is what lies between its field's outer braces, so the nested braces and
            // the "=" inside result stay in the value, and empty braces give "".
            Map<String, String> paid = call(parser, "parseAliPayResult",
                    "resultStatus={9000};memo={};result={{\"sign\":\"a=b\"}}");
            assertEquals("9000", paid.get("resultStatus"));
            assertEquals("", paid.get("memo"));
            assertEquals("{\"sign\":\"a=b\"}", paid.get("result"));
            // A non-9000 status still parses, and the non-ASCII memo is kept as is.
            Map<String, String> failed = call(parser, "parseAliPayResult", "resultStatus={4000};memo={系统繁忙};result={}");
            assertEquals("4000", failed.get("resultStatus"));
            assertEquals("系统繁忙", failed.get("memo"));
        }
    }

    /**
     * Builds a config row where preConsultId is set only when operationInfo is: type(1015, 2,
     * "op-1015") gives "consult-1015", while a null operationInfo gives null.
     */
    private static PayTypeDTO type(int id, int index, String operationInfo) {
        PayTypeDTO dto = new PayTypeDTO();
        dto.platformId = id;
        dto.index = index;
        dto.platformName = "type" + id;
        dto.payOperationInfo = operationInfo;
        dto.preConsultId = operationInfo == null ? null : "consult-" + id;
        return dto;
    }

    private void cacheConfig(PayTypeDTO... types) {
        SdkPayConfigModel model = new SdkPayConfigModel();
        model.data = new SdkPayConfigModel.DataDTO();
        // Copied into an ArrayList, so the cached list is mutable, unlike the one List.of returns.
        model.data.payType = new ArrayList<>(List.of(types));
        SdkManager.getInstance().getPayCachesModel().setModel(model);
    }

    private List<String> listedTypes() {
        // A fresh presenter on each call, so each list reflects the cache and the saved preference
        // as they stand at that moment.
        PayPresenter presenter = new PayPresenter(null);
        presenter.init(activity);
        List<String> listed = new ArrayList<>();
        for (PayTypeItemModel item : presenter.getItemDataList()) {
            // A chosen row is marked with "*", for example "1011*".
            listed.add(item.type + (item.isChoose ? "*" : ""));
        }
        return listed;
    }

    @Test
    public void payTypesListByIndexWithoutWechatIfNoAppIdAndOnlyAlipayAfterAlipay() {
        initSdk(config());
        // The rows are given out of order and must come back sorted by index 1 to 4, with the
        // first row chosen.
        cacheConfig(type(1016, 4, null), type(1011, 1, null), type(1015, 3, null), type(1010, 2, null));
        assertEquals(List.of("1011*", "1010", "1015", "1016"), listedTypes());

        // A saved 1015 leaves both the list and the choice unchanged, while a saved 1011 narrows
        // the list to that single type.
        SpUtils.setSpString(activity, "pay_type", "1015");
        assertEquals(List.of("1011*", "1010", "1015", "1016"), listedTypes());
        SpUtils.setSpString(activity, "pay_type", "1011");
        assertEquals(List.of("1011*"), listedTypes());

        // With the preference cleared and the WeChat app id emptied, 1010 drops out and the rest
        // keep their index order.
        SpUtils.setSpString(activity, "pay_type", "");
        SdkManager.getInstance().getConfig().setWechatAppId("");
        assertEquals(List.of("1011*", "1015", "1016"), listedTypes());
    }

    @Test
    public void qrCountdownShowsMinutesAndSecondsThenOffersReorder() throws Exception {
        loggedIn();
        SdkManager.getInstance().pay(params("aliPayQR"));
        qrOrderId();
        // the first tick comes a frame after the start, and the seconds left are rounded down
        assertEquals("9:59", text("supreme_pay_qrcode_show_time_tv"));
        // Starting from just under 10:00, 474 s more leaves just over 125 s, which is rounded down
        // and shown as 2:05.
        idleFor(474_000);
        assertEquals("2:05", text("supreme_pay_qrcode_show_time_tv"));
        // Another 126 s runs the time out, so the page shows the expired text and the reorder row.
        idleFor(126_000);
        assertEquals("订单已失效", text("supreme_pay_qrcode_show_time_behind_tv"));
        assertEquals(View.VISIBLE, view("supreme_pay_qrcode_repeat_parent_rl").getVisibility());

        // Reordering ends with callback code 2002 and no QR dialog still held by PaySingleManager.
        click("supreme_pay_qrcode_repeat_pay_tv");
        await(2002);
        assertNull(PaySingleManager.getInstance().getSupremePaySingleDialog());
    }

    @Test
    public void orderPayParamsCarryOrderAndMatchingTypeConfig() throws Exception {
        initSdk(config());
        // The extension and notify URL set in the pay cache are expected inside every order's
        // pay_params.
        SdkManager.getInstance().getPayCachesModel().setExtension("ext");
        SdkManager.getInstance().getPayCachesModel().setNotifyUrl("https://game.example/notify");
        cacheConfig(type(1011, 1, null), type(1015, 2, "op-1015"));

        // Type 1015 has operation info in its config, so its pay_params carry that info and its
        // preConsultId, with check_real 0 and no anothersno key.
        Map<String, String> qr = call(new PayPresenter(null), "getOrderMap", "1015");
        JSONObject params = new JSONObject(qr.get("pay_params"));
        assertEquals(0, params.getInt("check_real"));
        assertEquals("ext", params.getString("ex_params"));
        assertEquals("https://game.example/notify", params.getString("notifyUrl"));
        assertEquals("op-1015", params.getString("payOperationInfo"));
        assertEquals("consult-1015", params.getString("preConsultId"));
        assertFalse(params.has("anothersno"));

        // Type 1011 has no operation info, so its pay_params have no payOperationInfo key at all.
        Map<String, String> app = call(new PayPresenter(null), "getOrderMap", "1011");
        assertFalse(new JSONObject(app.get("pay_params")).has("payOperationInfo"));
        // hash: MD5 of the other parameters sorted by name as key=value&..., then the pay key
        Map<String, String> signed = new TreeMap<>(app);
        String hash = signed.remove("hash");
        StringJoiner text = new StringJoiner("&");
        // A null value is joined as "key=" with nothing after it.
        signed.forEach((key, value) -> text.add(key + "=" + (value == null ? "" : value)));
        byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "YOUR_PAY_SIGN_KEY").getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, ...) reads the digest as a positive number, and %032x pads it with leading
        // zeros to 32 hex digits, the form the map's hash is compared in.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), hash);
    }
}
