/*
 * Drives the SDK's three exit paths through its public calls and the shared exit dialog, checking
 * result codes, login state and reports. Each test starts from initSdk, and the account tests
 * first log in through the base class helper. Dialog buttons are found by resource id and tapped,
 * and idle() lets queued UI work run before the next check. received() checks that a code never
 * arrived, while await() waits for a code and returns its message.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenletix.supremesdk.manager.SdkManager;

import org.json.JSONObject;
import org.junit.Test;

public class AccountExitTest extends SdkTestBase {

    @Test
    public void logoutAccountAsksThenConfirmLogsOutAndCancelKeepsTheLogin() throws Exception {
        initSdk(config());
        loginWithAccount("logout01", "pass1234");
        SdkManager.getInstance().logoutAccount();
        idle();
        assertEquals("确定要切换账号吗？当前账号将退出登录。", text("supreme_widget_exit_content_text"));
        assertEquals("取消", text("supreme_widget_exit_left_button"));
        // On the account dialog the left button cancels and the right one confirms; the game-exit
        // dialog further down swaps these sides.
        click("supreme_widget_exit_left_button");
        assertNull(view("supreme_widget_exit_left_button"));
        assertTrue(SdkManager.getInstance().isLogin());
        assertFalse(received(1003));

        SdkManager.getInstance().logoutAccount();
        idle();
        click("supreme_widget_exit_right_button");
        assertEquals("logout", await(1003));
        assertNull(view("supreme_widget_exit_right_button"));
        assertFalse(SdkManager.getInstance().isLogin());
        // Confirming clears the login model's id as well as the login flag, and leaves the view
        // manager marked as inside a logout call.
        assertNull(SdkManager.getInstance().getLoginModel().getSndaId());
        assertTrue(SdkManager.getInstance().getViewManager().isLogoutCall());
        // The confirm report takes userType "2" from the logged-in account, and the cancel report
        // checked next was sent in the first round.
        JSONObject report = report("event_login_account_switch_reconfirm_window_confirm_click");
        assertEquals("account", report.getString("type"));
        assertEquals("2", report.getString("userType"));
        assertNotNull(report("event_login_account_switch_reconfirm_window_cancel_click"));
    }

    @Test
    public void switchAccountGives1003AtOnce() throws Exception {
        initSdk(config());
        loginWithAccount("switch01", "pass1234");
        // Unlike logoutAccount, switchAccount shows no dialog, so code 1003 is looked up straight
        // after the call without idling or awaiting.
        SdkManager.getInstance().switchAccount();
        assertTrue(indexOf(1003) >= 0);
        assertFalse(SdkManager.getInstance().isLogin());
        assertTrue(SdkManager.getInstance().getViewManager().isLogoutCall());
        assertEquals("0", report("event_login_account_switch").getString("status"));
    }

    @Test
    public void exitDialogExitsWith1004OrContinues() {
        initSdk(config());
        SdkManager.getInstance().logoutGame();
        idle();
        assertEquals("确定要退出游戏吗？", text("supreme_widget_exit_content_text"));
        assertEquals("继续游戏", text("supreme_widget_exit_right_button"));
        // Here the right button reads "continue game" and only closes the dialog; the left one is
        // the exit that sends 1004.
        click("supreme_widget_exit_right_button");
        assertNull(view("supreme_widget_exit_right_button"));
        assertFalse(received(1004));

        SdkManager.getInstance().logoutGame();
        idle();
        click("supreme_widget_exit_left_button");
        assertEquals("exit game", await(1004));
        assertNull(view("supreme_widget_exit_left_button"));
    }
}
