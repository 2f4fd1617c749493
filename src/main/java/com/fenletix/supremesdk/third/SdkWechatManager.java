/*
 * Process-wide singleton, created lazily through a holder class, that stores the WeChat API object
 * and the callbacks waiting for a login or payment result. Callers set the matching callback
 * before starting a WeChat request. handleResp then routes each response by type: login auth
 * responses are recognized by their SendAuth class, and payments by command type. Any other
 * response, or one that arrives with no callback set, is logged and dropped.
 */
package com.fenletix.supremesdk.third;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 持有微信 API，以及等待结果的微信登录、微信支付回调。
 * 微信的结果由 WXEntryActivity / WXPayEntryActivity 交给 handleResp。
 */
public class SdkWechatManager {
    /**
     * 登录授权成功，结果为授权 code
     */
    public static final int LOGIN_SUCCESS = 1000;
    /**
     * 登录授权失败，结果为微信的错误描述
     */
    public static final int LOGIN_FAILED = 1001;
    /**
     * 用户取消登录授权
     */
    public static final int LOGIN_CANCEL = 1002;

    private IWXAPI mWechatApi;
    private SupremeCallBack mWechatLoginCallBack;
    private SupremeCallBack mWeChatPayCallBack;
    /**
     * 当前登录回调已收到的结果次数，只处理第一次；每次设置新的登录回调时归零
     */
    public int mWeChatCallBackCount = 0;

    private static class SdkWechatManagerHolder {
        private final static SdkWechatManager INSTANCE = new SdkWechatManager();
    }

    private SdkWechatManager() {
    }

    public static SdkWechatManager getInstance() {
        return SdkWechatManagerHolder.INSTANCE;
    }

    public IWXAPI getWechatApi() {
        return mWechatApi;
    }

    public void setWechatApi(IWXAPI wechatApi) {
        this.mWechatApi = wechatApi;
    }

    /**
     * Replacing the callback drops the earlier one, so only the most recent login request receives
     * a result.
     */
    public void setWechatLoginCallBack(SupremeCallBack wechatLoginCallBack) {
        this.mWechatLoginCallBack = wechatLoginCallBack;
        mWeChatCallBackCount = 0;
    }

    public void setWeChatPayCallBack(SupremeCallBack weChatPayCallBack) {
        this.mWeChatPayCallBack = weChatPayCallBack;
    }

    /**
     * 分发微信返回的结果：登录授权给登录回调（1000 + code / 1002 取消 / 1001 + 错误描述），
     * 支付结果给支付回调（微信的 errCode：0 成功，-2 取消，其他失败）
     */
    public void handleResp(BaseResp resp) {
        if (resp == null) {
            return;
        }
        // Checked before the command type, so an auth response never reaches the pay branch.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            Logger.showLogI("wechat auth resp errCode=" + resp.errCode);
            if (mWechatLoginCallBack == null) {
                Logger.showLogI("wechat login callback is null");
                return;
            }
            // Success passes the one-time auth code as the result; cancel and failure pass
            // WeChat's errStr instead.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                mWechatLoginCallBack.onResult(LOGIN_SUCCESS, authResp.code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                mWechatLoginCallBack.onResult(LOGIN_CANCEL, resp.errStr);
            } else {
                mWechatLoginCallBack.onResult(LOGIN_FAILED, resp.errStr);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Logger.showLogI("wechat pay resp errCode=" + resp.errCode);
            if (mWeChatPayCallBack == null) {
                Logger.showLogI("wechat pay callback is null");
                return;
            }
            // The raw WeChat errCode is passed as the result code unchanged, so pay callers
            // compare it against WeChat's codes, not the LOGIN_ constants.
            mWeChatPayCallBack.onResult(resp.errCode, resp.errStr);
        } else {
            Logger.showLogI("wechat resp type " + resp.getType() + " not handled");
        }
    }
}
