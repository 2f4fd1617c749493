/*
 * Shared setup for the share tests. Before each test, FENLETIX's listener feeds the base's codes
 * and messages lists. Two settings keys switch the WeChat friend and timeline buttons. Helpers
 * build ShareParams with a fixed extension and produce the exact text the listener must then see.
 */
package com.fenletix.supremesdk.share;

import android.os.Bundle;

import com.fenletix.share.WechatShare;
import com.fenletix.supremesdk.SdkTestBase;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.params.ShareParams;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;

/** Share tests: the game's share listener feeds the base's recorder, each message as "method data". */
abstract class ShareTestBase extends SdkTestBase {
    static final String FRIEND_OPEN = "gs_wechatshare_wx_friend_open";
    static final String TIMELINE_OPEN = "gs_wechatshare_wx_time_line_open";

    @Before
    public void listenToShares() {
        // JUnit runs this @Before after the base class's own @Before methods. Each code is wrapped
        // in a one-element array to fit the codes list.
        FENLETIX.getInstance().setListener((code, method, data) -> {
            codes.add(new int[]{code});
            messages.add(method + " " + data);
        });
    }

    /** The game creates the plugin and registers it, as the example game does. */
    static void loadPlugin() {
        FENLETIX.getInstance().addSharePlugin(new WechatShare());
    }

    static ShareParams params(String shareType, String url, String imagePath) {
        ShareParams params = new ShareParams();
        params.setShareType(shareType);
        params.setContentUrl(url);
        params.setImagePath(imagePath);
        params.setExtension("game-ext");
        return params;
    }

    /** What the game's listener gets for a share of this type. */
    static String result(String shareType) {
        // The expected JSON has extension before shareType. A share sent with a null type, as from
        // the panel, is expected back with shareType "".
        return "method_share {\"extension\":\"game-ext\",\"shareType\":\"" + shareType + "\"}";
    }

    /** The next share request the WeChat SDK handed to WeChat, or null. */
    SendMessageToWX.Req sentToWechat() {
        Bundle request = wechatRequest();
        // Null means WeChat was handed no request since the last read.
        return request == null ? null : new SendMessageToWX.Req(request);
    }
}
