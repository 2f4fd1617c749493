/*
 * Turns a game's pay request into one of four payment flows and reports one result code per
 * attempt back to the host: 2000 for success, 2001 for failure and 2002 for cancel. pay() caches
 * the order, shows a loading dialog and picks a flow. Each flow posts a signed order map built by
 * getOrderMap to /app/createOrder, then opens Alipay, sends a WeChat request, shows a QR dialog or
 * returns the QR link as JSON. The cached order model is the shared state that getOrderMap and the
 * flows read, so it must be set before any request is built. Every outcome goes through
 * payCallBack, which also closes the loading dialog.
 */
package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.fenletix.core.util.dev.SDKParams;
import com.fenletix.core.util.fastjson.JSON;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.SupremeSdkConfig;
import com.fenletix.supremesdk.SupremeSdkPayParams;
import com.fenletix.supremesdk.common.EncryptUtils;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.model.SdkPayConfigModel;
import com.fenletix.supremesdk.model.SupremePayCachesModel;
import com.fenletix.supremesdk.third.SdkWechatManager;
import com.fenletix.supremesdk.view.activity.SupremePaySingleDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySingleManager {

    /**
     * Replaced by each pay() call; getOrderMap reads price, ids and extension from it, and the
     * Alipay and WeChat flows write the platform order id into it.
     */
    private SupremePayCachesModel mPayCachesModel;
    /**
     * Holds at most one QR dialog at a time; showSinglePayQRPage dismisses any previous one before
     * storing a new one.
     */
    private SupremePaySingleDialog mSupremePaySingleDialog;
    private static final String PAY_ROUTER = "/app/createOrder";

    /**
     * Holder idiom: the JVM creates INSTANCE lazily on first access of this nested class, and
     * class initialisation makes that thread-safe without locking.
     */
    private static class PaySingleManagerHolder {
        private final static PaySingleManager INSTANCE = new PaySingleManager();
    }
    private PaySingleManager() {

    }

    public static PaySingleManager getInstance() {
        return PaySingleManagerHolder.INSTANCE;
    }

    public Activity getActivity() {
        return SdkManager.getInstance().getActivity();
    }

    /**
     * Must run before a WeChat app pay, because wechatPayNoPage fails with 2001 when
     * SdkWechatManager holds no API object.
     */
    public void init(SupremeSdkConfig supremeSdkConfig) {
        if (!supremeSdkConfig.getWechatAppId().isEmpty()) {
            IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), supremeSdkConfig.getWechatAppId(), true);
            // 将应用的appId注册到微信
            api.registerApp(supremeSdkConfig.getWechatAppId());
            SdkWechatManager.getInstance().setWechatApi(api);
        } else {
            Logger.showLogI("check supreme wechat login no appid");
        }
    }

    /**
     * Only the exact strings aliPay, wechatPay, wechatPayQR, wechatPayQRUrl, aliPayQR and
     * aliPayQRUrl are accepted; the QR and QRUrl variants share one request and differ only in how
     * the link is delivered.
     */
    public void pay(SupremeSdkPayParams supremePayParams) {
        String payType = supremePayParams.getPayType();
        SdkManager.getInstance().sendPayEvent("event_pay_api_called", "0", "");
        SupremePayCachesModel supremePayCachesModel = new SupremePayCachesModel();
        supremePayCachesModel.setOrderId(supremePayParams.getOrderId());
        supremePayCachesModel.setPrice(supremePayParams.getPrice());
        supremePayCachesModel.setProductName(supremePayParams.getProductName());
        supremePayCachesModel.setExtension(supremePayParams.getExtension());
        supremePayCachesModel.setNotifyUrl(supremePayParams.getNotifyUrl());
        supremePayCachesModel.setRoleName(supremePayParams.getRoleName());
        // Stored before branching because getOrderMap in every flow reads the order fields from
        // this cache.
        setPayCachesModel(supremePayCachesModel);
        if ("aliPay".equals(payType)) {
            startLoading("订单支付中...");
            aliPayNoPage();
        } else if ("wechatPay".equals(payType)) {
            startLoading("订单支付中...");
            wechatPayNoPage();
        } else if ("wechatPayQR".equals(payType)
                || "wechatPayQRUrl".equals(payType)) {
            startLoading("支付码生成中...");
            wechatPayQR(payType);
        } else if ("aliPayQR".equals(payType)
                || "aliPayQRUrl".equals(payType)) {
            startLoading("支付码生成中...");
            aliPayQR(payType);
        } else {
            // No loading dialog was shown on this path, but payCallBack still calls endLoading,
            // which only dismisses the dialog.
            payCallBack(2001, "未知的支付类型");
        }
    }

    /**
     * The string 1011 goes to the server as pay_type; the reply is handled on a worker thread by
     * goToAliPay.
     */
    private void aliPayNoPage() {
        Map<String, String> orderMap = getOrderMap("1011");
        SdkManager.getInstance().sendPayEvent("event_pay_order_supremecreate_api_call", "0", "");
        HttpHelper.getInstance().postPayRequest(PAY_ROUTER, orderMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                goToAliPay(jsonObject);
            }

            @Override
            public void failed(int code, String msg) {
                // Unlike the other flows, the raw network message is passed on here without
                // SdkActionDelegate.showCodeOrMessage.
                payCallBack(2001, msg);
                SdkManager.getInstance().sendPayEvent("event_pay_order_result", "1", msg);
            }
        });
    }

    /**
     * Alipay's PayTask.pay blocks until the Alipay flow returns, so it runs on a single-use worker
     * thread instead of the calling thread.
     */
    private void goToAliPay(JSONObject jsonObject) {
        // 异步处理；
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The executor is shut down right after submitting, which lets this one queued task finish
        // and then lets the thread end.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    openAliPayPageAndParsePayResult(jsonObject);
                } catch (JSONException e) {
                    payCallBack(2001, "解析数据异常");
                }
            }
        });
        // 支付结束后线程随之退出
        executor.shutdown();
    }

    /**
     * A missing code key also lands in the else branch, where getInt("code") throws; goToAliPay
     * catches that as a parse error and reports 2001.
     */
    private void openAliPayPageAndParsePayResult(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
            JSONObject data = jsonObject.getJSONObject("data");

            String orderId=data.optString("orderID");
            getPayCachesModel().setPlatformOrderId(orderId);
            getPayCachesModel().setPayType(0);

            String appLink = data.optString("appLink");
            // The second argument to PayTask.pay asks Alipay to show its loading indicator; the
            // call returns the result as one string.
            String result = new PayTask(getActivity()).pay(appLink, true);

            // Sent only after the Alipay flow returns, so the order-create event follows the
            // user's payment, not the server reply.
            SdkManager.getInstance().sendPayEvent("event_pay_order_create", "0", data.toString());

            Map<String, String> payResult = parseAliPayResult(result);
            String resultStatus = payResult.get("resultStatus");
            String msg = payResult.get("memo");
            // resultStatus 9000 is reported as success 2000 and 6001 as cancel 2002; any other
            // value, or a missing one, is 2001 with the memo text.
            if ("9000".equals(resultStatus)) {
                SdkManager.getInstance().sendPayEvent("event_pay_order_result", "0", result);
                payCallBack(2000, "");
            } else if ("6001".equals(resultStatus)) {
                payCallBack(2002, ResUtils.getString(getActivity(), "pay_cancel"));
                SdkManager.getInstance().sendPayEvent("event_pay_order_result", "1", ResUtils.getString(getActivity(), "pay_cancel"));
            } else {
                payCallBack(2001, msg);
                SdkManager.getInstance().sendPayEvent("event_pay_order_result", "1", msg);
            }
        } else {
            String message = jsonObject.getString("message");
            payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message, jsonObject.getInt("code")));
            SdkManager.getInstance().sendPayEvent("event_pay_order_result", "1", message);
        }
    }

    /**
     * Splits on ';' and, for each key=value pair, drops the first character after '=' and the last
     * one. For example, resultStatus={9000} has '=' at index 12, so the value is substring(14,
     * 18), which is 9000. An item with no '=' adds nothing.
     */
    private Map<String, String> parseAliPayResult(String payResult) {
        Map<String, String> result = new HashMap<>();
        String[] items = payResult.split(";");
        for (int i = 0; i < items.length; i++) {
            for (int j = 0; j < items[i].length(); j++) {
                if (items[i].charAt(j) == '=') {
                    String key = items[i].substring(0, j);
                    String value = items[i].substring(j + 2, items[i].length() - 1);
                    result.put(key, value);
                    if (i == items.length - 1) {
                        break;
                    }
                    i++;
                    j = 0;
                }
            }
        }

        return result;
    }

    /**
     * Builds the success payload for QR links. For example, for aliPayQRUrl it yields QRUrl set to
     * the link, payType aliPayQR, QRTime "600" and the cached extension. A JSONException leaves
     * the fields put so far.
     */
    private String createResultMessage(String url, String payType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("QRUrl", url);
            jsonObject.put("payType", payType);
            jsonObject.put("QRTime", "600");
            jsonObject.put("extension", getPayCachesModel().getExtension());

        } catch (Exception e) {

        }
        return jsonObject.toString();
    }

    /**
     * The order map is built before the checks, but no request is sent when the WeChat API is
     * missing or the WeChat app is absent.
     */
    private void wechatPayNoPage() {
        Map<String, String> orderMap = getOrderMap("1010");
        IWXAPI wechatApi = SdkWechatManager.getInstance().getWechatApi();
        if (wechatApi == null) {
            payCallBack(2001, "微信支付初始化失败");
            return;
        }
        // This path shows a toast and returns without payCallBack, so the loading dialog closes
        // only through the five-second timer in startLoading.
        if (!wechatApi.isWXAppInstalled()) {
            SdkManager.getInstance().showToast(getActivity(), ResUtils.getString(getActivity(), "pay_wechat_uninstall_state"));
            return;
        }
        // Registered before the order request so the WeChat result, delivered later through
        // SdkWechatManager, is mapped to this flow's result codes.
        listenerWechatPayResult();
        SdkManager.getInstance().sendPayEvent("event_pay_order_supremecreate_api_call", "0", "");
        HttpHelper.getInstance().postPayRequest(PAY_ROUTER, orderMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                    openWechatPayPage(jsonObject);
                } else {
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message, code));
                    SdkManager.getInstance().sendPayEvent("event_pay_order_create", "1", jsonObject.toString());
                }
            }

            @Override
            public void failed(int code, String msg) {
                payCallBack(2001, SdkActionDelegate.showCodeOrMessage(msg, code));
                SdkManager.getInstance().sendPayEvent("event_pay_order_create", "1", msg);
            }
        });
    }

    private void listenerWechatPayResult() {
        SdkWechatManager.getInstance().setWeChatPayCallBack(new SupremeCallBack() {

            @Override
            public void onResult(int code, String msg) {
                Logger.showLogI("wehcat pay code=" + code + "--msg=" + msg);
                // WeChat ERR_OK gives 2000 with an empty QR payload from createResultMessage,
                // ERR_USER_CANCEL gives 2002, and every other code gives 2001.
                if (code == BaseResp.ErrCode.ERR_OK) {
                    SdkManager.getInstance().sendPayEvent("event_pay_order_result", "0", msg);
                    payCallBack(2000, createResultMessage("", ""));
                } else if (code == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    String cancel = ResUtils.getString(getActivity(), "pay_cancel");
                    payCallBack(2002, cancel);
                    SdkManager.getInstance().sendPayEvent("event_pay_order_result", "1", cancel);
                } else {
                    String failed = ResUtils.getString(getActivity(), "pay_failed");
                    payCallBack(2001, failed);
                    SdkManager.getInstance().sendPayEvent("event_pay_order_result", "1", failed);
                }
            }
        });
    }

    /**
     * Each PayReq field comes from the server's data object; getString or getLong throws
     * JSONException if a key is missing, before sendReq is reached.
     */
    private void openWechatPayPage(JSONObject jsonObject) throws JSONException {
        JSONObject data = jsonObject.getJSONObject("data");

        String orderId=data.optString("orderID");
        getPayCachesModel().setPlatformOrderId(orderId);
        getPayCachesModel().setPayType(0);

        SdkManager.getInstance().sendPayEvent("event_pay_order_create", "0", data.toString());
        PayReq req = new PayReq();
        req.appId = data.getString("appid");
        req.partnerId = data.getString("partnerid");
        req.prepayId = data.getString("prepayid");
        req.nonceStr = data.getString("noncestr");
        req.timeStamp = String.valueOf(data.getLong("timestamp"));
        req.packageValue = data.getString("package");
        req.sign = data.getString("sign");
        // Checked again here because the reply arrives asynchronously after the earlier check in
        // wechatPayNoPage.
        if (SdkWechatManager.getInstance().getWechatApi() == null) {
            payCallBack(2001, "微信支付初始化失败");
            return;
        }
        SdkWechatManager.getInstance().getWechatApi().sendReq(req);
    }

    /**
     * Closing the loading dialog is posted to the UI thread first, then the result is handed on;
     * callers reach here from network callbacks, the Alipay worker thread and the WeChat listener.
     */
    public void payCallBack(int code, String msg) {
        SdkManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                endLoading();
            }
        });

        SdkManager.getInstance().callBackRunOnUiThread(code, msg);
    }

    /**
     * Dismisses and forgets any open QR dialog first, so a second QR request replaces the first
     * dialog instead of stacking on it.
     */
    private void showSinglePayQRPage(Map<String, String> dataMap) {
        if(getSupremePaySingleDialog() != null){
            getSupremePaySingleDialog().dismiss();
            setSupremePaySingleDialog(null);
        }
        SupremePaySingleDialog dialog = new SupremePaySingleDialog(getActivity());
        setSupremePaySingleDialog(dialog);
        dialog.setDataMap(dataMap);
        dialog.show();
    }

    /**
     * One server call serves both aliPayQR, which shows the QR dialog in the SDK, and aliPayQRUrl,
     * which returns the link to the caller inside a 2000 result.
     */
    private void aliPayQR(final String type) {
        Map<String, String> orderMap = getOrderMap("1015");
        HttpHelper.getInstance().postPayRequest(PAY_ROUTER, orderMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String qrUrl = data.getString("appLink");
                    if (!TextUtils.isEmpty(qrUrl)) {
                        // On the dialog path no payCallBack follows, so the loading dialog is
                        // closed only by the startLoading timer, and the payment outcome is left
                        // to the dialog.
                        if ("aliPayQR".equals(type)) {

                            String qrOrderId=data.optString("orderID");
                            showSinglePayQRPage(
                                    createQrCodeData(qrUrl, "1015",qrOrderId));
                        } else {
                            payCallBack(2000, createResultMessage(qrUrl, "aliPayQR"));
                        }

                    } else {
                        payCallBack(2001, SdkActionDelegate.showCodeOrMessage("服务器数据异常", 0));
                    }
                } else {
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message, code));
                    SdkManager.getInstance().sendPayEvent("event_pay_order_create", "1", jsonObject.toString());

                }
            }

            @Override
            public void failed(int code, String msg) {
                payCallBack(2001, SdkActionDelegate.showCodeOrMessage(msg, code));
                SdkManager.getInstance().sendPayEvent("event_pay_order_create", "1", msg);

            }
        });
    }

    /**
     * The payType passed here is the same code sent as pay_type in the order request, so the
     * dialog gets the code its order was created with.
     */
    private Map<String, String> createQrCodeData(String qrUrl, String payType, String orderId) {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("appLink", qrUrl);
        stringMap.put("payType", payType);
        stringMap.put("orderId",orderId);
        return stringMap;
    }

    /**
     * Mirrors aliPayQR with code 1016: wechatPayQR opens the dialog and wechatPayQRUrl returns the
     * link as JSON with a 2000 result.
     */
    private void wechatPayQR(final String type) {
        Map<String, String> orderMap = getOrderMap("1016");
        HttpHelper.getInstance().postPayRequest(PAY_ROUTER, orderMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String qrUrl = data.getString("appLink");
                    if (!TextUtils.isEmpty(qrUrl)) {
                        if ("wechatPayQR".equals(type)) {
                            String orderId=data.optString("orderID");
                            showSinglePayQRPage(createQrCodeData(qrUrl, "1016",orderId));
                        } else {
                            payCallBack(2000, createResultMessage(qrUrl, "wechatPayQR"));
                        }
                    } else {
                        payCallBack(2001, SdkActionDelegate.showCodeOrMessage("服务器数据异常", 0));
                    }
                } else {
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message, code));
                    SdkManager.getInstance().sendPayEvent("event_pay_order_create", "1", jsonObject.toString());
                }
            }

            @Override
            public void failed(int code, String msg) {
                payCallBack(2001, SdkActionDelegate.showCodeOrMessage(msg, code));
                SdkManager.getInstance().sendPayEvent("event_pay_order_create", "1", msg);
            }
        });
    }

    /**
     * The payType argument is the numeric code sent as pay_type and also used to pick the matching
     * entry from the cached pay config. server_id is always sent empty.
     */
    private Map<String, String> getOrderMap(String payType) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", SdkManager.getInstance().getLoginModel().getSndaId());
        params.put("game_id", SdkManager.getInstance().getConfig().getAppId());
        params.put("server_id", "");
        SDKParams sdkParams = PackUtils.getInstance().getSDKParams();
        params.put("package_type", sdkParams.getString("gs_supreme_package_type", ""));
        params.put("amount", getPayCachesModel().getPrice());
        params.put("pay_type", payType);

        params.put("app_order_id", getPayCachesModel().getOrderId());
        // Falls back to gs_supreme_channel_packId only when GS_Channel_Pack_ID is missing or
        // empty.
        String channelId=sdkParams.getString("GS_Channel_Pack_ID", "");
        if (TextUtils.isEmpty(channelId)){
            channelId=sdkParams.getString("gs_supreme_channel_packId", "");
        }
        params.put("channel_package", channelId);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("check_real", 0);
            jsonObject.put("ex_params", getPayCachesModel().getExtension());
            jsonObject.put("anothersno", getPayCachesModel().getExtOrderId());
            jsonObject.put("notifyUrl", getPayCachesModel().getNotifyUrl());

            SdkPayConfigModel configModel = getPayCachesModel().getModel();
            // Uses only the first config entry whose platformId, as a string, equals payType; with
            // no match, payOperationInfo and preConsultId are simply left out.
            if (configModel != null && configModel.data != null && configModel.data.payType != null && !configModel.data.payType.isEmpty()) {
                for (SdkPayConfigModel.DataDTO.PayTypeDTO payTypeDTO : configModel.data.payType) {
                    if (payType.equals(String.valueOf(payTypeDTO.platformId))) {
                        jsonObject.put("payOperationInfo",payTypeDTO.payOperationInfo);
                        jsonObject.put("preConsultId",payTypeDTO.preConsultId);
                        break;
                    }
                }

            }
        } catch (JSONException ignored) {

        }
        params.put("pay_params", jsonObject.toString());
        // Computed last so the signature covers pay_params and every other entry already in the
        // map; the hash entry itself is added after signing.
        params.put("hash", EncryptUtils.MD5(Utils.getSign(Utils.sortMap(params), "YOUR_PAY_SIGN_KEY")));
        Logger.showLogI("pay 参数:" + JSON.toJSONString(params));
        return params;
    }


    /**
     * The Handler binds to the looper of the calling thread, so this has to run on a thread with a
     * looper, as the UI thread has.
     */
    private void startLoading(String content) {
        DialogManager.getInstance().showSupremeDialog(getActivity(), content, 1);
        //最多转5秒
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                endLoading();
            }
        };
        // The dialog is dismissed after 5000 ms even if the request is still running; an earlier
        // payCallBack just makes this later dismiss act on no dialog.
        handler.postDelayed(runnable, 5000);//5s取消
    }

    private void endLoading() {
        DialogManager.getInstance().dismissSupremeDialog();
    }

    /**
     * Dismisses the dialog but keeps the reference; showSinglePayQRPage replaces it on the next QR
     * request.
     */
    public void disMissPaySingleDialog(){
        if(getSupremePaySingleDialog() == null){
            return;
        }
        getSupremePaySingleDialog().dismiss();
    }

    /**
     * Never returns null: an empty model is created on first use, so getters called before pay()
     * return empty fields instead of throwing.
     */
    public SupremePayCachesModel getPayCachesModel() {
        if (mPayCachesModel == null) {
            mPayCachesModel = new SupremePayCachesModel();
        }
        return mPayCachesModel;
    }

    public void setPayCachesModel(SupremePayCachesModel payCachesModel) {
        this.mPayCachesModel = payCachesModel;
    }

    public SupremePaySingleDialog getSupremePaySingleDialog() {
        return mSupremePaySingleDialog;
    }

    public void setSupremePaySingleDialog(SupremePaySingleDialog supremePaySingleDialog) {
        this.mSupremePaySingleDialog = supremePaySingleDialog;
    }
}
