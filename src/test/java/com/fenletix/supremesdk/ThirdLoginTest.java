/*
 * Drives the login dialog's third-party ways by tapping rows of the choose-login RecyclerView.
 * Each login test turns the other-privacy check on, calls login, waits with idle, picks a way by
 * adapter position, passes real-name and then reads code 1000. The ways covered are WeChat without
 * the app (a toast), QQ, WeChat's SendAuth answer delivered to WXEntryActivity, and ways the game
 * adds with addThirdLoginView that answer through the model's auth callback. A way with no click
 * handler must leave the dialog open and send no result once the privacy dialog is agreed.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.zjsh.cn.wxapi.WXEntryActivity;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.ThirdModel;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;

import java.util.Collections;

public class ThirdLoginTest extends SdkTestBase {

    @Test
    public void wechatSaysNotInstalledAndQqLogsIn() {
        initSdk(config());
        SdkManager.getInstance().setLoginOtherPrivacyCheck(true);
        SdkManager.getInstance().login();
        idle();
        // The account page lists phone, QQ, WeChat in the backend's order.
        chooseWay(2);
        assertEquals(ResUtils.getString(activity, "pay_wechat_uninstall_state_login"), toast());
        chooseWay(1);
        passRealName();
        assertTrue(await(1000).contains("QQ用户"));
    }

    @Test
    public void wechatsAnswerToItsEntryActivityLogsIn() {
        installWechat();
        initSdk(config());
        SdkManager.getInstance().setLoginOtherPrivacyCheck(true);
        SdkManager.getInstance().login();
        idle();
        chooseWay(2);
        // The auth request WeChat was handed is rebuilt from its Bundle. The answer then copies
        // that request's state and adds a code, as WeChat's SendAuth.Resp does.
        SendAuth.Req req = new SendAuth.Req(wechatRequest());
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wechat-code-1";
        resp.state = req.state;
        answerFromWechat(WXEntryActivity.class, resp);
        passRealName();
        assertTrue(await(1000).contains("微信用户"));
    }

    @Test
    public void gameAddedWaysShowAndLogInThroughTheirAuthCallback() {
        // Both ways share company id 400 and differ only in icon and token. So the login name
        // checked at the end starts with "用户400_" whichever of them is tapped.
        gameWay("supreme_history_taptap_icon", "tap-1");
        gameWay("supreme_history_douyin_icon", "tap-2");
        initSdk(config());
        SdkManager.getInstance().setLoginOtherPrivacyCheck(true);
        SdkManager.getInstance().login();
        idle();
        // phone, QQ, WeChat, the first game way, then "more" for the rest.
        RecyclerView ways = (RecyclerView) view("supreme_choose_login_rv");
        // With two game ways the row shows five items: phone, QQ, WeChat, the first game way and
        // "more". So position 4 opens the full list rather than a login.
        assertEquals(5, ways.getAdapter().getItemCount());
        chooseWay(4);
        ListView all = (ListView) view("supreme_more_login_lv");
        assertEquals(6, all.getAdapter().getCount());
        // Position 5 is the last of the full list's six entries; getView builds its row, and the
        // row is clicked directly.
        all.getAdapter().getView(5, null, all).performClick();
        passRealName();
        assertTrue(await(1000).contains("用户400_"));
    }

    @Test
    public void aGameWayWithoutAHandlerDoesNothingOnceThePrivacyDialogIsAgreedOnTheAccountAndPhonePages() {
        // The way is registered before initSdk, just as gameWay does it.
        SdkManager.getInstance().addThirdLoginView(gameWayWithoutHandler("supreme_history_taptap_icon"));
        initSdk(config());
        SdkManager.getInstance().login();
        idle();
        agreeAfterChoosingTheLastWay();
        // The phone page, from the account page's first way.
        chooseWay(0);
        waitUntil(() -> view("supreme_phone_login_button") != null);
        agreeAfterChoosingTheLastWay();
        // The dialog must still be showing, and neither 1000 nor 1001 may have arrived. This shows
        // that agreeing only ticked the box and the handler-less way started nothing.
        assertTrue(DialogManager.getInstance().getSupremeLoginDialog().isShowing());
        assertFalse(received(1000) || received(1001));
    }

    @Test
    public void aGameWayWithoutAHandlerDoesNothingOnceThePrivacyDialogIsAgreedOnTheOneKeyPage() {
        SdkManager.getInstance().addThirdLoginView(gameWayWithoutHandler("supreme_history_taptap_icon"));
        initSdkWithOneKey();
        SdkManager.getInstance().login();
        idle();
        assertTrue(view("supreme_shanyan_login_button") != null);
        agreeAfterChoosingTheLastWay();
        assertTrue(DialogManager.getInstance().getSupremeLoginDialog().isShowing());
    }

    /** A login way the game adds, before it is given a click handler. */
    private ThirdModel gameWayWithoutHandler(String icon) {
        ThirdModel model = new ThirdModel();
        // Company id 400 pairs the way with the backend loginconfig entry of that id.
        // ViewManagerRulesTest shows that this entry's login value decides isOpen.
        model.setLoginTypeInt(6);
        model.setCompanyId("400");
        model.setConfigSetting(true);
        model.setThirdViewResId(ResUtils.getDrawableId(activity, icon));
        return model;
    }

    /** With the privacy box unticked, taps the page's last way and agrees in the dialog that opens. */
    private void agreeAfterChoosingTheLastWay() {
        CheckBox privacy = (CheckBox) view("supreme_login_privacy_checkbox");
        // performClick toggles the box. It is clicked only when ticked, so the box always ends up
        // unticked before the way is chosen.
        if (privacy.isChecked()) {
            privacy.performClick();
        }
        // The last adapter position is used because the game's way is added after the SDK's own.
        // The same helper therefore works on the account, phone and one-key pages.
        chooseWay(((RecyclerView) view("supreme_choose_login_rv")).getAdapter().getItemCount() - 1);
        click("supreme_widget_privacy_center_button");
        assertTrue(privacy.isChecked());
    }

    /** A login way the game adds: its provider hands the SDK's callback the auth params. */
    private void gameWay(String icon, String token) {
        ThirdModel model = gameWayWithoutHandler(icon);
        // getThirdAuthCallback is read inside the click, not when the model is built, so the
        // callback the model holds at tap time gets result 0 and the tap_token.
        model.setLoginClick(v -> model.getThirdAuthCallback().onResult(0, Collections.singletonMap("tap_token", token)));
        SdkManager.getInstance().addThirdLoginView(model);
    }

    private void chooseWay(int position) {
        RecyclerView ways = (RecyclerView) view("supreme_choose_login_rv");
        // The position must already be laid out, otherwise findViewHolderForAdapterPosition gives
        // null and this throws a NullPointerException. idle then runs whatever the click posted.
        ways.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
