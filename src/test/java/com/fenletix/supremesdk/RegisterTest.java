/*
 * Drives registration from the account page's register link. register ticks the privacy box, fills
 * the name and the same password twice, and submits. A new name goes through the real-name page to
 * login data carrying that name. A name the backend already holds gets a "用户名已存在" toast and the
 * error background on the name field, and no login.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.manager.SdkManager;

import org.json.JSONObject;
import org.junit.Test;

public class RegisterTest extends SdkTestBase {

    private void register(String name, String password) {
        initSdk(config());
        SdkManager.getInstance().login();
        idle();
        // The box is ticked on the account page before registration opens.
        click("supreme_login_privacy_checkbox");
        click("supreme_account_login_resister_textview");
        type("supreme_register_account_edittext", name);
        type("supreme_register_password_first_edittext", password);
        // Both password fields get the same text, so a mismatch never decides these tests.
        type("supreme_register_password_second_edittext", password);
        click("supreme_register_login_button");
    }

    @Test
    public void newAccountRegistersAndLogsIn() throws Exception {
        register("newplayer01", "secret0001");
        passRealName();
        JSONObject data = new JSONObject(await(1000));
        assertEquals("newplayer01", data.getString("accountName"));
    }

    @Test
    public void takenAccountShowsUserExists() {
        // Added before register runs, so the name is already taken when the form is sent.
        backend.addAccount("oldplayer01", "secret0001", null);
        register("oldplayer01", "secret0002");
        // The toast follows the backend's reply, so it is waited for rather than read once.
        waitUntil(() -> "用户名已存在".equals(toast()));
        // getCreatedFromResId gives the drawable resource the background came from, which is
        // compared with the error background's id.
        assertEquals(ResUtils.getDrawableId(activity, "supreme_all_edit_error_bg"),
                shadowOf(view("supreme_register_account_edit_parent_rl").getBackground()).getCreatedFromResId());
        assertFalse(received(1000));
    }
}
