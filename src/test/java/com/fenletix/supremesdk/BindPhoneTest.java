/*
 * Tests phone binding on a logged-in account: the bind page, the SMS code request and the result
 * codes 3000 and 3001. openBindPage calls bindPhone and waits for the bind button; sendCode types
 * the number, taps get-code and waits until the getcode report shows the request went out. The
 * backend stub keeps the last code it sent to each number, which the success test types back in.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;

import org.json.JSONObject;
import org.junit.Test;

public class BindPhoneTest extends SdkTestBase {

    private void openBindPage() {
        SdkManager.getInstance().bindPhone();
        waitUntil(() -> view("supreme_bind_phone_button") != null);
    }

    private void sendCode(String phone) {
        type("supreme_bind_phone_number_edittext", phone);
        click("supreme_bind_phone_get_sms_code");
        waitUntil(() -> report("event_bind_phone_window_getcode") != null);
    }

    @Test
    public void codeSentToThePhoneBindsIt() throws Exception {
        initSdk(config());
        loginWithAccount("bindphone01", "pass1234");
        openBindPage();
        assertEquals(1, reports("event_bind_phone_window_show").size());
        sendCode("13900000001");
        type("supreme_bind_phone_sms_code_edittext", backend.lastSmsCode("13900000001"));
        click("supreme_bind_phone_button");

        assertEquals("绑定成功", await(3000));
        assertNull(DialogManager.getInstance().getSupremeLoginDialog());
        JSONObject report = report("event_bind_phone");
        assertEquals("account", report.getString("type"));
        assertEquals("0", report.getString("status"));
        assertEquals("2", report.getString("userType"));
        // Account reports carry an empty payType since their message names none; the message field
        // is the backend reply as JSON text, with the bound number under data.mobile.
        assertEquals("", report.getString("payType"));
        assertEquals("13900000001", new JSONObject(report.getString("message")).getJSONObject("data").getString("mobile"));
    }

    @Test
    public void aSecondTapOnGetCodeBeforeTheFirstTickStartsNoSecondCountdown() {
        initSdk(config());
        loginWithAccount("bindphone03", "pass1234");
        openBindPage();
        type("supreme_bind_phone_number_edittext", "13900000003");
        click("supreme_bind_phone_get_sms_code");
        // The second tap lands before the countdown's first tick; after 61 s of simulated time the
        // button must show its plain label again and only one send-code request may exist, so the
        // second tap neither restarted the timer nor sent anything.
        click("supreme_bind_phone_get_sms_code");
        idleFor(61000);
        assertEquals(ResUtils.getString(activity, "bind_phone_get_sms_code"), text("supreme_bind_phone_get_sms_code"));
        assertEquals(1, requests("/authen/sendCode4login.json"));
    }

    @Test
    public void closingOrAWrongCodeGives3001AndNothingOpensBeforeLogin() {
        initSdk(config());
        // Before login, bindPhone opens no dialog at all.
        SdkManager.getInstance().bindPhone();
        idle();
        assertNull(DialogManager.getInstance().getSupremeLoginDialog());

        loginWithAccount("bindphone02", "pass1234");
        openBindPage();
        click("supreme_bind_phone_close_image");
        assertEquals("取消绑定", await(3001));
        assertNull(DialogManager.getInstance().getSupremeLoginDialog());
        assertFalse(received(3000));

        // Clearing the recorded codes and messages lets the next await(3001) see only the
        // wrong-code result and not the earlier cancel.
        codes.clear();
        messages.clear();
        openBindPage();
        sendCode("13900000002");
        type("supreme_bind_phone_sms_code_edittext", "wrong");
        click("supreme_bind_phone_button");
        assertEquals("验证码错误", await(3001));
        // A failed bind reports status "1".
        assertEquals("1", report("event_bind_phone").optString("status"));
    }
}
