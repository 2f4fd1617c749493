package com.fenletix.supremesdk.share;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.fenletix.share.WechatShare;
import com.fenletix.supremesdk.SdkTestBase;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.params.ShareParams;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;

/** Share tests: the game's share listener feeds the base's recorder, each message as "method data". */
abstract class ShareTestBase extends SdkTestBase {
    static final String FRIEND_OPEN = "gs_wechatshare_wx_friend_open";
    static final String TIMELINE_OPEN = "gs_wechatshare_wx_time_line_open";
    /** WeChat's signing certificate, the one the WeChat SDK accepts. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";

    @Before
    public void listenToShares() {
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
        return "method_share {\"extension\":\"game-ext\",\"shareType\":\"" + shareType + "\"}";
    }

    /** Makes a recent WeChat (its package, signed as the WeChat SDK checks) appear installed. */
    void installWechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SUPPORTED_SEND_TO_STATUS);
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The next share request the WeChat SDK handed to WeChat, or null. */
    SendMessageToWX.Req sentToWechat() {
        idle();
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && "com.tencent.mm".equals(intent.getComponent().getPackageName())) {
                return new SendMessageToWX.Req(intent.getExtras());
            }
        }
        return null;
    }
}
