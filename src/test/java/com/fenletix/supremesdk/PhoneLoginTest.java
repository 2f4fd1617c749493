/*
 * Walks the phone login that starts from the account page. A 10-digit number is refused with a
 * toast and sends no code request. An 11-digit number sends exactly one request. The code the
 * backend recorded for that number is then typed in, which leads through the real-name page to
 * login data with a non-empty sndaId.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.supremesdk.manager.SdkManager;

import org.json.JSONObject;
import org.junit.Test;

public class PhoneLoginTest extends SdkTestBase {

    @Test
    public void phonePageRefusesMalformedNumberThenCodeLogsIn() throws Exception {
        initSdk(config());
        SdkManager.getInstance().login();
        idle();
        click("supreme_login_privacy_checkbox");
        // The account page's first other login way is the phone.
        RecyclerView ways = (RecyclerView) view("supreme_choose_login_rv");
        // Rows only bind after layout, so the test waits until the list has children before
        // tapping one.
        waitUntil(() -> ways.getChildCount() > 0);
        ways.getChildAt(0).performClick();
        idle();

        type("supreme_phone_number_edittext", "2380013800");
        click("supreme_phone_login_button");
        assertEquals("请输入正确的手机号", toast());

        type("supreme_phone_number_edittext", "13800138000");
        click("supreme_phone_login_button");
        waitUntil(() -> view("supreme_widget_code_edit") != null);
        // The count is one because the refused number sent no request.
        assertEquals(1, requests("/authen/sendCode4login.json"));
        // The code is read from the backend's record for this number, so no SMS is involved.
        String code = backend.lastSmsCode("13800138000");
        assertNotNull(code);

        type("supreme_widget_code_edit", code);
        passRealName();
        // Code 1000 carries the login data, and it arrives only after the real-name page is
        // passed.
        JSONObject data = new JSONObject(await(1000));
        assertFalse(data.getString("sndaId").isEmpty());
    }
}
