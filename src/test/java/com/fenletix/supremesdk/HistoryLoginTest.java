/*
 * Follows the saved login history through several logins in a row against the backend stub. After
 * an account login, a later login() signs in from history with no page; after switchAccount,
 * login() shows the history page, whose drop-down list is ordered newest first and whose rows can
 * be chosen or deleted. codes and messages are cleared before each awaited login so await(1000)
 * returns that login's data and not an older one. SdkActionDelegate.getNewVersionHistory reads
 * back what was stored.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenletix.core.util.fastjson.JSON;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.HistoryAccountModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

public class HistoryLoginTest extends SdkTestBase {

    @Test
    public void savedHistoryLogsInWithoutAPageAndTheHistoryPageChoosesAndDeletes() {
        initSdk(config());
        loginWithAccount("histA", "pwd123");
        codes.clear();
        messages.clear();

        // A later login() logs in from the saved history without a page.
        SdkManager.getInstance().login();
        assertTrue(await(1000).contains("histA"));
        assertNull(DialogManager.getInstance().getSupremeLoginDialog());

        // After a switch, the history page opens; its "other ways" link leads to the account page.
        backend.addAccount("histB", "pwd456", ADULT_ID);
        SdkManager.getInstance().switchAccount();
        SdkManager.getInstance().login();
        idle();
        assertEquals("histA", text("supreme_history_account_text"));
        click("supreme_history_login_others_text");
        type("supreme_account_login_account_edittext", "histB");
        type("supreme_account_login_password_edittext", "pwd456");
        codes.clear();
        messages.clear();
        click("supreme_account_login_button");
        assertTrue(await(1000).contains("histB"));

        // The newest account shows first; choose histA, delete histB, log in as histA.
        SdkManager.getInstance().switchAccount();
        SdkManager.getInstance().login();
        idle();
        assertEquals("histB", text("supreme_history_account_text"));
        // Position 1 is the second row, histA, because histB was the newest login.
        historyList().performItemClick(null, 1, 1);
        idle();
        assertEquals("histA", text("supreme_history_account_text"));
        ListView list = historyList();
        // Builds the row view at position 1 through the adapter and taps its delete icon; that row
        // is histB here, as the remaining history shows, and the right button of the prompt that
        // follows confirms the delete.
        list.getAdapter().getView(1, null, list).findViewById(ResUtils.getId(activity, "supreme_item_history_delete")).performClick();
        idle();
        click("supreme_widget_history_right_button");
        codes.clear();
        messages.clear();
        click("supreme_history_login_button");
        assertTrue(await(1000).contains("histA"));
        // Only histA is left in storage, so the delete was saved and not just taken off the list.
        List<HistoryAccountModel> history = SdkActionDelegate.getNewVersionHistory(activity);
        assertEquals(1, history.size());
        assertEquals("histA", history.get(0).getAccountName());

        // A password typed over the saved one is sent instead of the saved session key.
        SdkManager.getInstance().switchAccount();
        SdkManager.getInstance().login();
        idle();
        codes.clear();
        messages.clear();
        type("supreme_history_password_edittext", "Wrong0000x");
        click("supreme_history_login_button");
        waitUntil(() -> toast().contains("密码错误"));
        // indexOf gives -1 when no 1000 was received, so the wrong typed password produced no
        // login.
        assertEquals(-1, indexOf(1000));
        type("supreme_history_password_edittext", "pwd123");
        click("supreme_history_login_button");
        assertTrue(await(1000).contains("histA"));
    }

    @Test
    public void anOlderVersionsAccountWithAShortPasswordShowsAndAnEmptiedPasswordLetsTheNextTapLogIn() {
        // Seeds storage under the older key, in the format JSON.toJSONString gives, with a
        // five-character password and a session key, before init reads it.
        HistoryAccountModel old = new HistoryAccountModel();
        old.setAccountName("oldhero");
        old.setSndaId("900001");
        old.setType(2);
        old.setPassword("abc12");
        old.setAutoSessionKey("old-session-key");
        SpUtils.setSpString(activity, "tutang_login_history", JSON.toJSONString(Collections.singletonList(old)));
        backend.addAccount("oldhero", "abc12", ADULT_ID);
        initSdk(config());
        SdkManager.getInstance().switchAccount();
        SdkManager.getInstance().login();
        idle();
        assertEquals("oldhero", text("supreme_history_account_text"));

        // A typed password wiped out again sends nothing, and the next tap still logs in.
        type("supreme_history_password_edittext", "abcdefgh");
        type("supreme_history_password_edittext", "");
        click("supreme_history_login_button");
        // Zero requests: the typed-then-emptied field sent nothing, yet the next tap with the
        // right password still logs in.
        assertEquals(0, requests("/authen/staticLogin.json"));
        type("supreme_history_password_edittext", "abc12");
        click("supreme_history_login_button");
        assertTrue(await(1000).contains("oldhero"));
    }

    /** Opens the history drop-down and returns its list. */
    private ListView historyList() {
        click("supreme_history_login_account_parent_rl");
        // The popup is not in the activity's view tree, so it is taken from Robolectric's record
        // of the latest shown popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(ResUtils.getId(activity, "supreme_history_login_expend_list"));
    }
}
