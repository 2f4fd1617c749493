/*
 * Tests WechatShare through FENLETIX.share. Without WeChat, or without an app id, the result is
 * 1313. A switched-off WeChat type fails with 13 and sends nothing, a type not WeChat's gets no
 * answer, and an enabled type reaches WeChat as a SendMessageToWX request reported with 12. Image
 * shares first request a permission with code 3332 and send only once it is granted. They hand
 * WeChat a FileProvider content URI, and a refusal shows a toast and sends nothing.
 */
package com.fenletix.supremesdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.gs.sdk.FENLETIX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class WechatShareTest extends ShareTestBase {
    private static final String URL = "https://game.example/invite";

    @Test
    public void shareReachesWechatWhichIsNotInstalled() {
        loadPlugin();
        FENLETIX.getInstance().share(params("wxFriend", URL, null));
        assertEquals(result("wxFriend"), await(1313));
    }

    @Test
    public void withoutAnAppIdAShareFailsAsIfWechatWereNotInstalled() throws Exception {
        // WeChat is installed here, yet an empty app id still gives 1313, the same as an absent
        // app.
        setting("gs_wechatshare_appid", "");
        installWechat();
        loadPlugin();
        FENLETIX.getInstance().share(params("wxFriend", URL, null));
        assertEquals(result("wxFriend"), await(1313));
    }

    @Test
    public void withWechatOwnTypesAreSentUnlessSwitchedOffAndOtherTypesIgnored() throws Exception {
        setting(FRIEND_OPEN, false);
        installWechat();
        loadPlugin();
        FENLETIX.getInstance().share(params("qq", URL, null));
        idle();
        // A "qq" type gets no result at all, so after idle the recorder is still empty.
        assertTrue(codes.isEmpty());

        FENLETIX.getInstance().share(params("wxFriend", URL, null));
        assertEquals(result("wxFriend"), await(13));
        // The switched-off friend type answered 13 without handing WeChat any request.
        assertNull(sentToWechat());

        FENLETIX.getInstance().share(params("wxTimeline", URL, null));
        SendMessageToWX.Req req = sentToWechat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(result("wxTimeline"), await(12));
        // Exactly one 12 is recorded, so the timeline share is reported once.
        assertEquals(1, codes.stream().filter(code -> code[0] == 12).count());
    }

    @Test
    public void imageShareAsksForPermissionAndGoesOnOnceGranted() throws Exception {
        installWechat();
        loadPlugin();
        FENLETIX.getInstance().share(params("wxFriend", null, image()));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3332, request.requestCode);
        assertNull(sentToWechat());
        // Until the permission answer arrives, nothing is sent and no 12 is reported.
        assertFalse(received(12));

        // The permission is granted in the shadow application, then the result is delivered to the
        // activity under the same code 3332, as the system would do it.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(3332, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        SendMessageToWX.Req req = sentToWechat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(WXMediaMessage.IMediaObject.TYPE_IMAGE, req.message.getType());
        // WeChat receives a content URI under the app's share FileProvider authority, not the
        // cache-dir path given in the params.
        assertEquals("content://com.calnelor.zjsh.cn.supreme.share.fileprovider/supreme_share/shot.png",
                ((WXImageObject) req.message.mediaObject).imagePath);
    }

    @Test
    public void aRefusedPermissionStopsTheImageShare() throws Exception {
        installWechat();
        loadPlugin();
        FENLETIX.getInstance().share(params("wxTimeline", null, image()));
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The denied result arrives without any grant, so only the toast follows and no request
        // reaches WeChat.
        activity.onRequestPermissionsResult(3332, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请同意权限再进行分享", ShadowToast.getTextOfLatestToast());
        assertNull(sentToWechat());
    }

    private String image() throws Exception {
        File file = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 64 bytes are not an image; the checks here look only at the file's path and the
            // URI built from it.
            out.write(new byte[64]);
        }
        return file.getPath();
    }
}
