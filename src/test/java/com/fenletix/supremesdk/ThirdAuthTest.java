/*
 * Exercises the SDK's third-party auth check and bind for company id 400 against the backend. A
 * check before binding reports 4001, a bind reports 4002, and a later check reports 4000. With
 * nobody logged in, the bind fails with 4003 and carries the backend's own message.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;

import com.fenletix.supremesdk.manager.SdkManager;

import org.junit.Test;

import java.util.Collections;

public class ThirdAuthTest extends SdkTestBase {

    @Test
    public void bindingTheGamesAccountMakesTheCheckReportBound() {
        initSdk(config());
        loginWithAccount("third01", "pass1234");
        SdkManager.getInstance().checkThirdAuth("400");
        assertEquals("400", await(4001));

        SdkManager.getInstance().bindThirdAuth("400", Collections.singletonMap("uid", "game-user-1"));
        assertEquals("400", await(4002));

        SdkManager.getInstance().checkThirdAuth("400");
        // lastIndexOf picks the newest "400" message, so the wait holds until the code recorded
        // with this second check is 4000, rather than reading the first check's 4001.
        waitUntil(() -> codes.get(messages.lastIndexOf("400"))[0] == 4000);
    }

    @Test
    public void backendErrorsGive4001And4003WithTheBackendsMessage() {
        // Not logged in: the backend knows no such user.
        initSdk(config());
        SdkManager.getInstance().checkThirdAuth("400");
        assertEquals("400", await(4001));
        SdkManager.getInstance().bindThirdAuth("400", Collections.singletonMap("uid", "game-user-2"));
        assertEquals("用户不存在", await(4003));
    }
}
