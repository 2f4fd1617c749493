/*
 * Checks ViewManager's rules without a dialog. It covers which page class opens first for each
 * view type, login config, ShanYan success and logout call. It also covers how parseLoginConfig
 * fills LoginSwitchModel, the third-party sort map and the list of third-party models. loginConfig
 * builds a backend reply around optional sms, pwd and loginconfig fragments.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.model.LoginSwitchModel;
import com.fenletix.supremesdk.model.ThirdModel;

import org.junit.Test;

public class ViewManagerRulesTest extends SdkTestBase {

    private static String loginConfig(String sms, String pwd, String third) {
        // The sms and pwd fragments start with a comma, so passing "" for either leaves valid JSON
        // with that block absent.
        return "{\"return_code\":0,\"data\":{\"free\":{\"login\":0},\"realname\":1" + sms + pwd
                + ",\"loginconfig\":[" + third + "]}}";
    }

    @Test
    public void firstPageFollowsViewTypeAndLoginConfig() {
        ViewManager manager = new ViewManager();
        assertEquals(ViewManager.ACCOUNT_CLASS_NAME, manager.getViewClassName());
        manager.setViewType(ViewManager.VIEW_TYPE_PAY);
        assertEquals(ViewManager.PAY_CLASS_NAME, manager.getViewClassName());
        manager.setViewType(ViewManager.VIEW_TYPE_BIND);
        assertEquals(ViewManager.BIND_PHONE_CLASS_NAME, manager.getViewClassName());
        manager.setViewType(ViewManager.VIEW_TYPE_REAL_NAME);
        assertEquals(ViewManager.REAL_NAME_CLASS_NAME, manager.getViewClassName());
        // A view type the manager does not know, here "share", falls back to the account page.
        manager.setViewType("share");
        assertEquals(ViewManager.ACCOUNT_CLASS_NAME, manager.getViewClassName());

        manager.setViewType(ViewManager.VIEW_TYPE_LOGIN);
        // The lower sort wins. pwd at 1 beats sms at 2, giving the account page, and swapped they
        // give the phone-code page. A 1–1 tie keeps the account page, and with no pwd block sms
        // opens whatever its sort (5).
        manager.parseLoginConfig(loginConfig(",\"sms\":{\"login\":0,\"sort\":2}", ",\"pwd\":{\"login\":0,\"reg\":0,\"sort\":1}", ""));
        assertEquals(ViewManager.ACCOUNT_CLASS_NAME, manager.getViewClassName());
        manager.parseLoginConfig(loginConfig(",\"sms\":{\"login\":0,\"sort\":1}", ",\"pwd\":{\"login\":0,\"reg\":0,\"sort\":2}", ""));
        assertEquals(ViewManager.PHONE_CODE_CLASS_NAME, manager.getViewClassName());
        manager.parseLoginConfig(loginConfig(",\"sms\":{\"login\":0,\"sort\":1}", ",\"pwd\":{\"login\":0,\"reg\":0,\"sort\":1}", ""));
        assertEquals(ViewManager.ACCOUNT_CLASS_NAME, manager.getViewClassName());
        manager.parseLoginConfig(loginConfig(",\"sms\":{\"login\":0,\"sort\":5}", "", ""));
        assertEquals(ViewManager.PHONE_CODE_CLASS_NAME, manager.getViewClassName());

        // A successful ShanYan config overrides the sort rules. setLogoutCall then overrides
        // ShanYan in turn, sending a logged-out user to the history page.
        manager.getLoginSwitchModel().isShanYanConfigSuccess = true;
        assertEquals(ViewManager.SHAN_YAN_CLASS_NAME, manager.getViewClassName());
        manager.setLogoutCall(true);
        assertEquals(ViewManager.HISTORY_CLASS_NAME, manager.getViewClassName());
    }

    @Test
    public void loginConfigSetsSwitchesAndThirdLoginWays() {
        ThirdModel gameWay = new ThirdModel();
        gameWay.setCompanyId("400");
        gameWay.setConfigSetting(true);
        // The game's way is registered before initSdk and parsing, so parseLoginConfig can match
        // its company id 400.
        SdkManager.getInstance().addThirdLoginView(gameWay);
        initSdk(config());
        ViewManager manager = new ViewManager();

        manager.parseLoginConfig(loginConfig("", ",\"pwd\":{\"login\":0,\"reg\":1,\"sort\":1}",
                "{\"id\":313,\"sort\":3,\"login\":0},{\"id\":312,\"sort\":1,\"login\":1},"
                        + "{\"id\":400,\"sort\":2,\"login\":0},{\"id\":401,\"sort\":4,\"login\":0}"));
        LoginSwitchModel switches = manager.getLoginSwitchModel();
        // login 0 means open: free and pwd are 0, so they are on. The sms block is absent, and reg
        // 1 leaves register off. Entries 312 (login 1) and 313 (login 0) show here as QQ off and
        // WeChat on.
        assertTrue(switches.isFreeLoginOpen());
        assertFalse(switches.isSmsLoginOpen());
        assertTrue(switches.isPwdLoginOpen());
        assertFalse(switches.isRegisterOpen());
        assertFalse(switches.isQQLoginOpen());
        assertTrue(switches.isWechatLoginOpen());
        assertTrue(gameWay.isOpen());
        // The keys are the entries' sort values. QQ's 312 stays in the map although switched off,
        // while 401 at sort 4 is dropped.
        assertEquals("{1=312, 2=400, 3=313}", manager.getThirdLoginSortMap().toString());
        // QQ is switched off and 401 is no way of the game's, so only the game's way and WeChat are listed.
        assertEquals(2, manager.getThirdSortModel().size());
        assertTrue(manager.getThirdSortModel().contains(gameWay));
    }
}
