/*
 * Shares links and images to WeChat chats or Moments through the WeChat open SDK, as a share
 * plugin. The constructor registers the app with WeChat and publishes which of the two share
 * buttons configuration enables. share() filters and tags a request; shareWechat() checks that
 * WeChat is reachable and the target's switch is on, then sends a webpage or image request. The
 * latest request is kept in mShareParams, which feeds the callback payload and lets the
 * permission-result hook replay an image share once permissions are granted. Each step reports
 * numbered tracking events and success or failure codes to the SDK listener.
 */
package com.fenletix.share;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.gs.sdk.ActivityCallbackAdapter;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.gson.JsonObject;
import com.gs.sdk.params.ShareParams;
import com.gs.sdk.plugin.api.IShare;
import com.gs.sdk.utils.GSActivityUtils;
import com.fenletix.core.util.dev.SDKParams;
import com.fenletix.core.util.pack.PackUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class WechatShare implements IShare {

    private static final String TAG = "WechatShare";

    private static final String EVENT_SHARE_API_CALL = "event_share_api_call";
    private static final String EVENT_SHARE_RESULT = "event_share_result";

    /**
     * Per-target switches read in init with a default of false, so a target whose config key is
     * missing or false is rejected in shareWechat with code 13.
     */
    private boolean isWXFriendOpen = false;
    private boolean isWXTimeLineOpen = false;
    /**
     * Last request seen by share (view calls) or shareWechat; read by getCallBackData for every
     * listener payload and replayed by the permission callback.
     */
    private ShareParams mShareParams;

    /**
     * Stays null when no app id is configured; shareWechat stops before any send method when it is
     * null.
     */
    protected IWXAPI mWechatApi;

    public WechatShare() {
        init();
        initCallBack();
    }

    /**
     * Hooks permission results so that an image share blocked by a missing permission can resume
     * once the user grants it.
     */
    private void initCallBack() {
        FENLETIX.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                // Only results for the request code used by callPermissions are handled; after a
                // denial a toast asks for consent and nothing is retried.
                if (requestCode == WechatShareUtils.PERMISSION_REQUEST_CODE) {
                    if (!WechatShareUtils.allPermissionsGranted(getActivity())) {
                        FENLETIX.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "请同意权限再进行分享", Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }

                    // The replay goes through share rather than the image method, so the type
                    // filter and event reporting run again; a request already tagged api sends
                    // event 1105 a second time.
                    if (mShareParams != null) {
                        share(mShareParams);
                    }
                }
            }
        });
    }

    /**
     * Looked up on every call, so each share, toast and thumbnail read uses whichever activity is
     * on top at that moment.
     */
    private Activity getActivity() {
        return GSActivityUtils.getTopActivity();
    }

    /**
     * 注册app到微信
     */
    public void init() {
        String appID = PackUtils.getInstance().getSDKParams().getString("gs_wechatshare_appid", "");
        // With no app id, the rest of init is skipped: mWechatApi stays null, no share buttons are
        // registered, and a share fails as if WeChat were not installed.
        if (TextUtils.isEmpty(appID)) {
            Log.d(TAG, "wechat appid is null");
            return;
        }
        // The API object is bound to the activity on top when this plugin is constructed.
        mWechatApi = WXAPIFactory.createWXAPI(getActivity(), appID, true);
        mWechatApi.registerApp(appID);

        SDKParams sdkParams = PackUtils.getInstance().getSDKParams();
        // LinkedHashMap keeps wxFriend ahead of wxTimeline; only switches whose key is present and
        // true get an entry, so with both off an empty map is still registered.
        Map<String,String> configData = new LinkedHashMap<>();
        isWXFriendOpen = sdkParams.getBoolean("gs_wechatshare_wx_friend_open", false);
        if(sdkParams.contains("gs_wechatshare_wx_friend_open") && isWXFriendOpen){
            configData.put("wxFriend","gs_share_btn_wechat_friend_icon");
        }
        isWXTimeLineOpen = sdkParams.getBoolean("gs_wechatshare_wx_time_line_open", false);
        if(sdkParams.contains("gs_wechatshare_wx_time_line_open") && isWXTimeLineOpen){
            configData.put("wxTimeline","gs_share_btn_wechat_timeline_icon");
        }
        SupremeShareViewManager.getInstance().addShareTypeConfig(configData,1);
    }

    /**
     * 分享的具体实现
     * 分享图片、链接
     */
    public void shareWechat(ShareParams shareParams) {
        // Event 1005 is sent before any check, so a share that fails below is still tracked as
        // started.
        WechatShareUtils.sendShareMagicData(1005, shareParams, "");

        mShareParams = shareParams;

        // Without an app id init made no API object: WeChat can't be reached, and the share fails
        // as when it is not installed.
        if (mWechatApi == null || !mWechatApi.isWXAppInstalled()) {
            WechatShareUtils.sendShareMagicData(1008, shareParams, "微信未安装");
            FENLETIX.getInstance().onFailListenerResult(1313, "method_share", getCallBackData());
            return;
        }

        String shareType = shareParams.getShareType();
        String contentUrl = shareParams.getContentUrl();
        String imagePath = shareParams.getImagePath();

        WechatShareUtils.sendAction(shareParams, "0", "", EVENT_SHARE_API_CALL);

        // A content URL wins over an image path: with both set a link is sent, and with neither no
        // request is sent and no listener is called.
        if (shareType.equals("wxFriend")) {
            if (!isWXFriendOpen) {
                WechatShareUtils.sendShareMagicData(1008, shareParams, "未打开微信好友分享开关");
                FENLETIX.getInstance().onFailListenerResult(13, "method_share", getCallBackData());
                return;
            }
            if (!TextUtils.isEmpty(contentUrl)) {
                shareWechatFriendLink(shareParams);

            } else if (!TextUtils.isEmpty(imagePath)) {
                // An image share may stop here waiting for permission; the hook from initCallBack
                // then replays the stored request.
                checkPermissionsAndWechatFriendImage(getActivity(), shareParams);
            }
        } else if (shareType.equals("wxTimeline")) {   // 分享朋友圈
            if (!isWXTimeLineOpen) {
                WechatShareUtils.sendShareMagicData(1008, shareParams, "未打开微信朋友圈分享开关");
                FENLETIX.getInstance().onFailListenerResult(13, "method_share", getCallBackData());
                return;
            }
            if (!TextUtils.isEmpty(contentUrl)) {
                shareWechatTimeLineLink(shareParams);

            } else if (!TextUtils.isEmpty(imagePath)) {
                checkPermissionsAndWechatTimeLineImage(getActivity(), shareParams);
            }
        }
    }

    /**
     * 分享微信好友链接
     */
    private void shareWechatFriendLink(ShareParams shareParams) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareParams.getContentUrl();

        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Null or empty title and description are sent as empty strings.
        msg.title = TextUtils.isEmpty(shareParams.getTitle()) ? "" : shareParams.getTitle();
        msg.description = TextUtils.isEmpty(shareParams.getDescription()) ? "" : shareParams.getDescription();
        String thumbPath = TextUtils.isEmpty(shareParams.getLinkThumb()) ? "" : shareParams.getLinkThumb();
        if (!TextUtils.isEmpty(thumbPath)) {
            // A thumbnail that cannot be read is dropped, so the link still goes out without a
            // preview.
            try {
                msg.thumbData = WechatShareUtils.getThumbData(getActivity(), thumbPath);
            } catch (Exception ignored) {
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        // WXSceneSession sends to a chat; the Moments variants use WXSceneTimeline instead.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWechatApi.sendReq(req);

        // Success events and code 12 are reported right after the request is handed to WeChat, not
        // after the user finishes there.
        WechatShareUtils.sendShareMagicData(1007, shareParams, "");
        FENLETIX.getInstance().onSuccessListenerResult(12, "method_share", getCallBackData());
        WechatShareUtils.sendAction(mShareParams, "0", "微信分享成功", EVENT_SHARE_RESULT);
    }

    /**
     * 分享微信好友图片
     */
    private void shareWechatFriendImage(ShareParams shareParams) {
        WXImageObject imgObject = new WXImageObject();
        // The shared image goes through getWechatUrl, while the thumbnail is always built from the
        // original image path.
        imgObject.imagePath = getWechatUrl(shareParams);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObject;
        msg.thumbData = WechatShareUtils.getThumbData(getActivity(), shareParams.getImagePath());

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWechatApi.sendReq(req);

        WechatShareUtils.sendShareMagicData(1007, shareParams, "");
        FENLETIX.getInstance().onSuccessListenerResult(12, "method_share", getCallBackData());
        WechatShareUtils.sendAction(mShareParams, "0", "微信分享成功", EVENT_SHARE_RESULT);
    }

    /**
     * 检查权限并分享微信好友图片
     */
    public void checkPermissionsAndWechatFriendImage(Activity activity, ShareParams shareParams) {
        // Before Android M (API 23) permissions are granted at install time, so the image is sent
        // without a check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            shareWechatFriendImage(shareParams);
        } else {
            // When permissions are missing, callPermissions asks for them and this call returns
            // without sharing; the answer arrives in the callback set in initCallBack.
            if (WechatShareUtils.allPermissionsGranted(activity)) {
                //有本地读取权限,直接分享图片
                shareWechatFriendImage(shareParams);
            } else {
                //没有读取权限，请求权限
                WechatShareUtils.callPermissions(activity);
            }
        }
    }

    /**
     * 获取分享图片的路径
     */
    private String getWechatUrl(ShareParams shareParams) {
        // A private copy's URI is used only on Android 7.0+ with a WeChat that passes
        // checkVersionValid; reached through shareWechat, mWechatApi is non-null here. Example: on
        // Android 6 the raw image path is returned unchanged.
        if (checkAndroidNotBelowN() && checkVersionValid()) {
            try {
                File file = WechatShareUtils.copyFileToPrivateDir(shareParams.getImagePath());
                String filePath = file.getAbsolutePath();
                return WechatShareUtils.getFileUri(getActivity(), filePath);
            } catch (Exception e) {
                return shareParams.getImagePath();
            }
        } else {
            return shareParams.getImagePath();
        }
    }

    /**
     * 分享微信朋友圈链接
     */
    private void shareWechatTimeLineLink(ShareParams shareParams) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareParams.getContentUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = TextUtils.isEmpty(shareParams.getTitle()) ? "" : shareParams.getTitle(); //标题
        msg.description = TextUtils.isEmpty(shareParams.getDescription()) ? "" : shareParams.getDescription();  //描述

        String thumbPath = TextUtils.isEmpty(shareParams.getLinkThumb()) ? "" : shareParams.getLinkThumb();
        if (!TextUtils.isEmpty(thumbPath)) {
            msg.thumbData = WechatShareUtils.getThumbData(getActivity(), thumbPath);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        mWechatApi.sendReq(req);

        WechatShareUtils.sendShareMagicData(1007, shareParams, "");
        FENLETIX.getInstance().onSuccessListenerResult(12, "method_share", getCallBackData());
        WechatShareUtils.sendAction(mShareParams, "0", "微信分享成功", EVENT_SHARE_RESULT);
    }

    /**
     * 检查权限并分享朋友圈图片
     */
    public void checkPermissionsAndWechatTimeLineImage(Activity activity, ShareParams shareParams) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            shareWechatTimeLineImage(shareParams);
        } else {
            if (WechatShareUtils.allPermissionsGranted(activity)) {
                //有本地读取权限,直接分享图片
                shareWechatTimeLineImage(shareParams);
            } else {
                //没有读取权限，请求权限
                WechatShareUtils.callPermissions(activity);
            }
        }
    }

    /**
     * 分享朋友圈图片
     */
    private void shareWechatTimeLineImage(ShareParams shareParams) {
        WXImageObject imgObject = new WXImageObject();
        imgObject.imagePath = getWechatUrl(shareParams);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObject;
        msg.thumbData = WechatShareUtils.getThumbData(getActivity(), shareParams.getImagePath());

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        mWechatApi.sendReq(req);

        WechatShareUtils.sendShareMagicData(1007, shareParams, "");
        FENLETIX.getInstance().onSuccessListenerResult(12, "method_share", getCallBackData());
        WechatShareUtils.sendAction(mShareParams, "0", "微信分享成功", EVENT_SHARE_RESULT);
    }

    @Override
    public String shareName() {
        return "wechat";
    }

    @Override
    public boolean isSupportMethod(String action) {
        // Accepts any action; share itself ignores types other than wxFriend and wxTimeline.
        return true;
    }

    /**
     * 获取分享的回调数据
     */
    private String getCallBackData() {
        // With no stored request the result is a JSON object with no properties; otherwise an
        // empty extension or shareType is written as an empty string.
        JsonObject json = new JsonObject();
        if (mShareParams != null) {
            json.addProperty("extension", TextUtils.isEmpty(mShareParams.getExtension()) ? "" : mShareParams.getExtension());
            json.addProperty("shareType", !TextUtils.isEmpty(mShareParams.getShareType()) ? mShareParams.getShareType() : "");
        }
        return json.toString();
    }

    /**
     * 判断微信版本是否支持分享
     */
    public boolean checkVersionValid() {
        // Compares the API level reported by the installed WeChat with a fixed minimum; it
        // dereferences mWechatApi, so it needs the non-null API object that init creates.
        return mWechatApi.getWXAppSupportAPI() >= 654314752;
    }

    /**
     * 判断Android版本是否大于等于Android N(7.0)
     */
    public boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    @Override
    public void delayInitSDK() {}

    /**
     * 分享入口
     */
    @Override
    public void share(final ShareParams shareParams) {
        // Any other share type returns here without an event or listener call.
        if (!"wxFriend".equals(shareParams.getShareType()) && !"wxTimeline".equals(shareParams.getShareType())) {
            return;
        }
        // Non-view calls, including a null call type, are tagged api and only logged with event
        // 1105 here; the install check and failure code 1313 come later in shareWechat.
        if (!"view".equals(shareParams.getCallType())) {
            shareParams.setCallType("api");
            WechatShareUtils.sendShareMagicData(1105, shareParams, "");

        }else {
            mShareParams = shareParams;
            // View calls fail early instead: with call type view and WeChat absent, events 1005
            // and 1008 are sent, a toast is shown and failure 13 is reported, and shareWechat is
            // never reached.
            if (mWechatApi == null || !mWechatApi.isWXAppInstalled()) {
                FENLETIX.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        WechatShareUtils.sendShareMagicData(1005, shareParams, "");
                        WechatShareUtils.sendShareMagicData(1008, shareParams, "微信未安装");
                        Toast.makeText(getActivity(), "微信未安装", Toast.LENGTH_LONG).show();
                        FENLETIX.getInstance().onFailListenerResult(13, "method_share", getCallBackData());
                    }
                });
                return;
            }
        }
       // Both the api path and a view call with WeChat installed end here; shareWechat then sends
       // event 1005 itself.
       shareWechat(shareParams);
    }
}
