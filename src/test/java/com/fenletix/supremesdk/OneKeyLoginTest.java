package com.fenletix.supremesdk;

import static org.junit.Assert.assertTrue;

import com.fenletix.supremesdk.manager.SdkManager;

import org.junit.Test;

public class OneKeyLoginTest extends SdkTestBase {

    @Test
    public void oneKeyPageLogsInWithTheDeviceNumber() {
        SupremeSdkConfig config = config();
        config.setShanYanAppId("shanyan-demo");
        initSdk(config);
        waitUntil(() -> SdkManager.getInstance().getViewManager().isShanYanOpen());

        SdkManager.getInstance().login();
        idle();
        assertTrue(text("supreme_shanyan_phone_number_text").startsWith("138"));
        click("supreme_login_privacy_checkbox");
        click("supreme_shanyan_login_button");
        passRealName();
        assertTrue(await(1000).contains("13812345678"));
    }
}
