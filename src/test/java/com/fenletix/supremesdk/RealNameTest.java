/*
 * An account added without an ID number logs in only through the real-name page. The page appears
 * with no code 1000 yet. It refuses an empty name and then an empty ID number, each with its own
 * toast, and still nothing logs in. A full form delivers login data marked adult, and the SDK's
 * log shows the real-name request went out as a POST.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.manager.SdkManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class RealNameTest extends SdkTestBase {

    @Test
    public void unverifiedLoginOpensRealNamePageWhichRefusesEmptyFieldsThenLogsIn() {
        initSdk(config());
        // The null ID number leaves the account unverified, and that is what opens the real-name
        // page after the password login.
        backend.addAccount("realname01", "pwd123", null);
        SdkManager.getInstance().setLoginOtherPrivacyCheck(true);
        SdkManager.getInstance().login();
        idle();
        type("supreme_account_login_account_edittext", "realname01");
        type("supreme_account_login_password_edittext", "pwd123");
        click("supreme_account_login_button");
        waitUntil(() -> view("supreme_real_name_login_button") != null);
        assertFalse(received(1000));

        // The name is checked first: with both fields empty, only the name toast shows.
        click("supreme_real_name_login_button");
        assertEquals(ResUtils.getString(activity, "supreme_real_name_name_null"), toast());
        type("supreme_real_name_name_edittext", "张三");
        click("supreme_real_name_login_button");
        assertEquals(ResUtils.getString(activity, "supreme_real_name_id_null"), toast());
        // Neither refusal has logged the player in.
        assertFalse(received(1000));

        type("supreme_real_name_id_edittext", "110101199001011234");
        click("supreme_real_name_login_button");
        // The number is the same as ADULT_ID, so the data must carry isAdult 1.
        String data = await(1000);
        assertTrue(data, data.contains("\"isAdult\":1"));
        // The name and ID number go in the request's body, not in its address.
        assertTrue(ShadowLog.getLogsForTag("SupremeSdk").stream()
                .anyMatch(item -> item.msg.startsWith("http POST ") && item.msg.endsWith("/authen/lsc/SetRealNameFCM")));
    }
}
