/*
 * Tests the share panel SupremeShareViewManager shows. The panel's WeChat buttons follow the two
 * settings, and a tap shares and closes it. Closing it fails with 1312 and it can be shown again,
 * including after the activity is recreated. With no button switched on, it fails with 13 and a
 * toast. buttons() maps each ImageView's drawable back to its resource name through Robolectric's
 * shadow, so order and content can be compared.
 */
package com.fenletix.supremesdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenletix.share.SupremeShareViewManager;
import com.fenletix.supremesdk.HostGameActivity;
import com.gs.sdk.FENLETIX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareViewTest extends ShareTestBase {
    private static final String FRIEND = "gs_share_btn_wechat_friend_icon";
    private static final String TIMELINE = "gs_share_btn_wechat_timeline_icon";

    @Test
    public void thePluginRegistersOnlyTheButtonsSwitchedOn() throws Exception {
        // The setting is changed before loadPlugin, because the test expects the buttons to follow
        // the settings read when the plugin is registered.
        setting(FRIEND_OPEN, false);
        loadPlugin();
        showPanel();
        assertEquals(Arrays.asList(TIMELINE), buttons());
    }

    @Test
    public void thePanelShowsTheButtonsAndATapShares() {
        loadPlugin();
        showPanel();
        assertEquals(Arrays.asList(FRIEND, TIMELINE), buttons());
        // Child 1 is the timeline button. Since WeChat is not installed, the share ends with 13
        // for wxTimeline plus a toast, and the panel is removed.
        panel().getChildAt(1).performClick();
        assertEquals(result("wxTimeline"), await(13));
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        assertNull(panel());
    }

    @Test
    public void closingThePanelFailsWith1312AndItOpensAgain() {
        loadPlugin();
        showPanel();
        click("supreme_share_view_close_img");
        assertEquals(result(""), await(1312));
        assertNull(panel());
        showPanel();
        assertEquals(Arrays.asList(FRIEND, TIMELINE), buttons());
    }

    @Test
    public void thePanelOpensAgainOnceItsActivityIsRecreated() {
        loadPlugin();
        showPanel();
        // The old activity is fully destroyed before a new one is built and passed to
        // FENLETIX.init. The panel must then attach to the new activity.
        host.pause().stop().destroy();
        // The game's new activity hands itself to the framework, as the old one did.
        activity = Robolectric.buildActivity(HostGameActivity.class).setup().get();
        FENLETIX.getInstance().init(activity);
        showPanel();
        assertEquals(Arrays.asList(FRIEND, TIMELINE), buttons());
    }

    @Test
    public void withNoButtonSwitchedOnThePanelFailsWith13() throws Exception {
        setting(FRIEND_OPEN, false);
        setting(TIMELINE_OPEN, false);
        loadPlugin();
        showPanel();
        // With both buttons off, no panel appears. The failure carries shareType "" because
        // showPanel passes a null type.
        assertEquals(result(""), await(13));
        assertEquals("未配置分享方式", ShadowToast.getTextOfLatestToast());
        assertNull(panel());
    }

    private void showPanel() {
        // No share type and no image are given, so the type comes only from the button tapped.
        SupremeShareViewManager.getInstance().showView(params(null, "https://game.example/invite", null));
        idle();
    }

    private ViewGroup panel() {
        return (ViewGroup) view("supreme_share_content_rv");
    }

    /** The panel's buttons, as their icons' names. */
    private List<String> buttons() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < panel().getChildCount(); i++) {
            // getCreatedFromResId gives the drawable resource the ImageView's drawable was loaded
            // from, which is then turned into its entry name.
            int icon = shadowOf(((ImageView) panel().getChildAt(i)).getDrawable()).getCreatedFromResId();
            names.add(activity.getResources().getResourceEntryName(icon));
        }
        return names;
    }
}
