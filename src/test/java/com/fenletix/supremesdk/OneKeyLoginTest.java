/*
 * Walks one-key login from the device number to the history page, using the base class's one-key
 * setup and real-name step. Login delivers 1000 with the full number; the history page then shows
 * it masked, first three and last four digits kept, and logs in again.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenletix.supremesdk.manager.SdkManager;

import org.junit.Test;

public class OneKeyLoginTest extends SdkTestBase {

    @Test
    public void oneKeyPageLogsInWithTheDeviceNumber() {
        initSdkWithOneKey();
        SdkManager.getInstance().login();
        idle();
        assertTrue(text("supreme_shanyan_phone_number_text").startsWith("138"));
        click("supreme_login_privacy_checkbox");
        click("supreme_shanyan_login_button");
        passRealName();
        assertTrue(await(1000).contains("13812345678"));

        // The history page shows a one-key account's number masked, and logs in with it.
        SdkManager.getInstance().switchAccount();
        SdkManager.getInstance().login();
        idle();
        assertEquals("138****5678", text("supreme_history_account_text"));
        codes.clear();
        messages.clear();
        click("supreme_history_login_button");
        assertTrue(await(1000).contains("13812345678"));
    }
}
