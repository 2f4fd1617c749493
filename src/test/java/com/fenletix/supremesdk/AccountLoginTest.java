/*
 * Tests the account-and-password page of the login dialog against the backend stub, counting
 * requests to the static login route. openAccountPage initialises the SDK, opens login, ticks the
 * privacy box and types the account name, so each test only types a password and taps. A
 * successful login delivers code 1000 with a JSON of login data, after which the dialog closes and
 * a welcome banner ends with the account name.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ToastManager;

import org.json.JSONObject;
import org.junit.Test;

public class AccountLoginTest extends SdkTestBase {
    private static final String ROUTE = "/authen/staticLogin.json";

    /**
     * Leaves the page ready for a password: SDK initialised, login dialog open, privacy box ticked
     * and account name typed.
     */
    private void openAccountPage(String name) {
        initSdk(config());
        SdkManager.getInstance().login();
        idle();
        click("supreme_login_privacy_checkbox");
        type("supreme_account_login_account_edittext", name);
    }

    @Test
    public void accountLoginGivesLoginDataThenWelcomeBanner() throws Exception {
        backend.addAccount("gamer01", "secret01", ADULT_ID);
        openAccountPage("gamer01");
        type("supreme_account_login_password_edittext", "secret01");
        click("supreme_account_login_button");

        JSONObject data = new JSONObject(await(1000));
        assertEquals("gamer01", data.getString("accountName"));
        assertFalse(data.getString("tgt").isEmpty());
        idle();
        assertNull(DialogManager.getInstance().getSupremeLoginDialog());
        assertTrue(text("supreme_widget_login_success_text").endsWith("gamer01"));
    }

    @Test
    public void emptyWrongAndRepeatedTapsKeepThePageAndSendNoExtraRequest() {
        backend.addAccount("gamer02", "secret02", ADULT_ID);
        openAccountPage("gamer02");
        // With no password the page toasts "please enter password", and the count of 1 below shows
        // that this tap sent no request.
        click("supreme_account_login_button");
        assertEquals("请输入密码", toast());

        type("supreme_account_login_password_edittext", "wrong");
        click("supreme_account_login_button");
        waitUntil(() -> "账号或密码错误".equals(toast()));
        assertNotNull(view("supreme_account_login_button"));
        assertEquals(1, requests(ROUTE));

        type("supreme_account_login_password_edittext", "secret02");
        View button = view("supreme_account_login_button");
        // Two synchronous clicks: the second comes while the first request is still pending and
        // only toasts "please try again later", so the route count rises from 1 to 2, not 3.
        button.performClick();
        button.performClick();
        assertEquals("请稍后重试", ToastManager.getInstance().getContent());
        await(1000);
        assertEquals(2, requests(ROUTE));
    }

    @Test
    public void unreachableBackendShowsTheNetworkFailureAndNoLogin() throws Exception {
        openAccountPage("gamer03");
        // Set after init, so only the login call goes to a local address the test expects nothing
        // to answer on; the toast then starts with "network connection failed" and no 1000
        // follows.
        setting("gs_supreme_login_domain", "http://127.0.0.1:9");
        type("supreme_account_login_password_edittext", "secret03");
        click("supreme_account_login_button");
        waitUntil(() -> toast().startsWith("网络连接失败"));
        assertFalse(received(1000));
    }
}
