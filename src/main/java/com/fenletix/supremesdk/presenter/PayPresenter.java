/*
 * Runs the payment screen. It builds the selectable pay types from the cached remote pay
 * configuration. On pay() it creates a signed order on the server and passes the reply to the
 * Alipay SDK, the WeChat SDK, or a QR code page. Every flow reports through payCallBack with 2000
 * for success, 2001 for failure and 2002 for cancel, and sends analytics events through
 * SdkManager. Order data (price, ids, pay type) is shared through the SdkManager pay cache, and
 * mPayType is set by the view before pay(); isPay from BasePresenter blocks a second pay while one
 * is in progress.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.fenletix.core.util.dev.SDKParams;
import com.fenletix.core.util.fastjson.JSON;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.common.EncryptUtils;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.PayView;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PayTypeItemModel;
import com.fenletix.supremesdk.model.SdkPayConfigModel;
import com.fenletix.supremesdk.third.SdkWechatManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPresenter extends BasePresenter<PayView> {

  /**
   * Every flow posts to this one route, and only the pay_type field in the order map differs
   * between them.
   */
  private static final String PAY_ROUTER = "/app/createOrder";
  // Key used to sign the order parameters
  private static final String PAY_KEY = "YOUR_PAY_SIGN_KEY";

  /**
   * The list the view shows, which getPayTypeFromLocal may cut down to a single Alipay entry.
   */
  private List<PayTypeItemModel> mItemDataList;
  /**
   * Always the full index-ordered list, copied before any local filtering.
   */
  private List<PayTypeItemModel> mItemAllDataList;

  public PayPresenter(PayView payView) {
    super(payView);
  }

  // payment mode
  private String mPayType = "";

  public String getPayType() {
    return mPayType;
  }

  /**
   * The view sets this before pay(). An empty or unknown value makes pay() show the "can not use"
   * toast and clear isPay.
   */
  public void setPayType(String payType) {
    this.mPayType = payType;
  }


  /**
   * Bound to the main looper, so the timeout runnable touches the view on the UI thread whatever
   * thread starts the timer.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());
  private Runnable mTimerRunnable = new Runnable() {
    @Override
    public void run() {
      mView.endLoading();

    }
  };


  /**
   * Ends loading after 10 seconds if nothing else has. cancelTimer should follow a real result,
   * because removeCallbacks drops every pending post of this runnable.
   */
  public void beginTimer() {
    if (mHandler != null && mTimerRunnable != null) {
      mHandler.postDelayed(mTimerRunnable, 10 * 1000);
    }
  }

  public void cancelTimer() {
    if (mHandler != null && mTimerRunnable != null) {
      mHandler.removeCallbacks(mTimerRunnable);
    }
  }

  /**
   * initPayTypeData reaches getPayTypeFromLocal, which reads preferences through mActivity, so it
   * runs after super.init.
   */
  @Override
  public void init(Activity activity) {
    super.init(activity);
    initPayTypeData();

  }

  public List<PayTypeItemModel> getItemDataList() {
    return mItemDataList;
  }

  public void setItemDataList(List<PayTypeItemModel> itemDataList) {
    this.mItemDataList = itemDataList;
  }

  public List<PayTypeItemModel> getItemAllDataList() {
    return mItemAllDataList;
  }

  /**
   * Unlike getOrderMap this has no null checks, so the cached pay config model, its data and its
   * payType list must already be loaded.
   */
  private void initPayTypeData() {
    String wxId = SdkManager.getInstance().getConfig().getWechatAppId();
    mItemDataList = new ArrayList<>();
    mItemAllDataList = new ArrayList<>();
    // Get data from the remote return model
    List<SdkPayConfigModel.DataDTO.PayTypeDTO> payType = SdkManager.getInstance().getPayCachesModel().getModel().data.payType;
    // The TreeMap sorts entries by the server's index in ascending order. For example, indexes 2,
    // 0, 1 come out as 0, 1, 2, and a repeated index replaces the earlier entry.
    Map<Integer, PayTypeItemModel> tmpMap = new TreeMap<>();
    PayTypeItemModel aliPayCodeModel = null;
    for (int i = 0; i < payType.size(); i++) {
      PayTypeItemModel model = new PayTypeItemModel();
      SdkPayConfigModel.DataDTO.PayTypeDTO temp = payType.get(i);
      model.isShowRecommend = temp.recommendFlag;
      model.name = temp.platformName;
      model.type = String.valueOf(temp.platformId);
      model.operationTip = temp.operationTip;
      // The Alipay entry is kept for the local preference check. It is taken before the WeChat
      // filter, and if "1011" appears twice the last one wins.
      if (model.type.equals("1011")) {
        aliPayCodeModel = model;
      }
      // WeChat pay is only offered when a WeChat app id is configured
      if (!TextUtils.isEmpty(wxId) || !model.type.equals("1010")) {
        tmpMap.put(temp.index, model);
      }

    }

    for (Integer key : tmpMap.keySet()) {
      mItemDataList.add(tmpMap.get(key));
    }

    // The first entry in index order starts selected. An empty config leaves the list empty with
    // nothing chosen.
    if (!mItemDataList.isEmpty()) {
      mItemDataList.get(0).isChoose = true;
    }
    // The copy is taken before getPayTypeFromLocal can clear mItemDataList, so the full list stays
    // available.
    mItemAllDataList.addAll(mItemDataList);
    // Apply the locally saved payment mode, if alipay is available
    if (aliPayCodeModel != null) {
      getPayTypeFromLocal(aliPayCodeModel);
    }
  }

  /**
   * Pass the payment status to the cp
   *
   * @return
   */
  private String createResultMessage() {
    // Any exception while filling the object is swallowed, so a partial JSON string can reach the
    // callback. pay_type is 0 for the app flows and the code-pay value for the QR flows.
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("orderid", SdkManager.getInstance().getPayCachesModel().getPlatformOrderId());
      jsonObject.put("pay_type", SdkManager.getInstance().getPayCachesModel().getPayType());
      jsonObject.put("app_order_id", SdkManager.getInstance().getPayCachesModel().getOrderId());

    } catch (Exception exception) {

    }

    return jsonObject.toString();
  }

  /**
   * Get the payment information of this machine and filter according to the rules
   *
   * @param aliPayCodeModel
   */
  public void getPayTypeFromLocal(PayTypeItemModel aliPayCodeModel) {

    // pay() saves mPayType under "pay_type" every time, so after one Alipay payment ("1011") the
    // next init shows only Alipay. A new model is built so that setting isChoose does not change
    // the shared entry in mItemAllDataList.
    String payType = SpUtils.getSpString(mActivity, "pay_type", "");
    if (payType.equals("1011")) {
      // Offer only alipay
      PayTypeItemModel model = new PayTypeItemModel();
      mItemDataList.clear();
      model.type = aliPayCodeModel.type;
      model.name = aliPayCodeModel.name;
      model.isChoose = true;
      model.isShowRecommend = aliPayCodeModel.isShowRecommend;
      model.operationTip = aliPayCodeModel.operationTip;
      mItemDataList.add(model);
    }
  }

  /**
   * Record local payment mode
   *
   * @param payType
   */
  public void savePayTypeToLocal(String payType) {
    SpUtils.setSpString(mActivity, "pay_type", payType);
  }

  /**
   * isPay is set before any request, so a second tap during a payment only shows the fast-click
   * message.
   */
  public void pay() {

    if (isPay) {
      showFastClick();
      return;
    }

    // The click event and the saved preference are recorded before the type is checked, so an
    // unknown type is still saved locally.
    SdkManager.getInstance().sendPayEvent("event_pay_click", "0", getPayRoutType());
    savePayTypeToLocal(mPayType);
    isPay = true;
    if (mPayType.equals("1010")) {//wechat pay

      wechatPay();
    } else if (mPayType.equals("1011")) {//alipay
      aliPay();
    } else if (mPayType.equals("1015")) {//ali code
      // QR flows store their pay type in the cache now, while the app flows store 0 once the order
      // is created.
      SdkManager.getInstance().getPayCachesModel().setPayType(Integer.valueOf(mPayType));
      aliCodePay();
    } else if (mPayType.equals("1016")) {//wechat code
      SdkManager.getInstance().getPayCachesModel().setPayType(Integer.valueOf(mPayType));
      wechatCodePay();
    } else {
      // Clearing isPay here lets the user pick another type and tap again.
      isPay = false;
      SdkManager.getInstance().showToast(mActivity, ResUtils.getString(mActivity, "pay_type_can_not_use"));
    }
  }

  /**
   * Builds the label for the click event. An unknown or empty mPayType gives "".
   */
  public String getPayRoutType() {
    String payType = "";
    switch (mPayType) {
      case "1010": {
        payType = "payType:wx";
        break;
      }
      case "1011": {
        payType = "payType:zfb";
        break;
      }
      case "1015": {
        payType = "payType:zfbQR";
        break;
      }
      case "1016": {
        payType = "payType:wxQR";
        break;
      }

    }
    return payType;
  }


  /**
   * Alipay App payment
   */
  private void aliPay() {
    // The order map is built and signed before loading starts, from the values currently in the
    // pay cache.
    Map<String, String> orderMap = getOrderMap("1011");

    SdkManager.getInstance().sendPayEvent("event_pay_order_supremecreate_api_call", "0", "");
    mView.startLoadingWitchContent("订单支付中...", 1);
    // Success is handed to goToAliPay because PayTask.pay blocks until Alipay returns and must run
    // off the calling thread.
    HttpHelper.getInstance().postPayRequest(PAY_ROUTER, orderMap, new PackNetCallBack() {
      @Override
      public void success(JSONObject jsonObject) throws JSONException {
        goToAliPay(jsonObject);

      }

      @Override
      public void failed(int code, String msg) {
        payCallBack(2001, SdkActionDelegate.showCodeOrMessage(msg, code));
        SdkManager.getInstance().sendPayEvent("event_pay_order_result", "1", msg);
      }
    });
  }


  /**
   * Create an order and open the page
   *
   * @param jsonObject
   * @throws JSONException
   */
  private void openAliPayPageAndParsePayResult(JSONObject jsonObject) throws JSONException {
    // If "code" is missing, the getString and getInt calls throw JSONException, and goToAliPay
    // turns that into a 2001 "parse error" callback.
    if (!jsonObject.has("code") || jsonObject.getInt("code") != 0) {
      // Order creation failed
      String message = jsonObject.getString("message");
      int code = jsonObject.getInt("code");
      mView.showViewForPay();
      payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message, code));
      SdkManager.getInstance().sendPayEvent("event_pay_order_result", "1", message);
      return;
    }
    JSONObject response = jsonObject.getJSONObject("data");
    String orderId = response.optString("orderID");
    // set order id
    SdkManager.getInstance().getPayCachesModel().setPlatformOrderId(orderId);
    // Pay type 0 marks an app payment in the result message, unlike the 1015 and 1016 QR flows.
    SdkManager.getInstance().getPayCachesModel().setPayType(0);
    String appLink = response.optString("appLink");
    // An empty appLink is reported as server data error 903 and the flow stops before Alipay
    // opens.
    if (checkServerData(appLink) == -1) return;
    PayTask alipay = new PayTask(mActivity);
    mView.hideViewForPay();
    // Blocks this worker thread until Alipay hands back its result string, which holds the
    // resultStatus and memo fields parsed below.
    String payResult = alipay.pay(appLink, true);
    SdkManager.getInstance().sendPayEvent("event_pay_order_create", "0", response.toString());
    Map<String, String> resultMap = parseAliPayResult(payResult);
    String resultStatus = resultMap.get("resultStatus");
    String memo = resultMap.get("memo");
    // Only 9000 counts as success and 6001 as cancel, per the comments. Any other status,
    // including a missing one, is a failure whose message is the Alipay memo.
    if ("9000".equals(resultStatus)) {
      // 支付成功
      SdkManager.getInstance().sendPayEvent("event_pay_order_result", "0", payResult);
      mView.showViewForPay();
      payCallBack(2000, createResultMessage());
    } else if ("6001".equals(resultStatus)) {
      // Payment cancelled
      payCallBack(2002, ResUtils.getString(mActivity, "pay_cancel"));
      mView.showViewForPay();
      SdkManager.getInstance().sendPayEvent("event_pay_order_result", "1", ResUtils.getString(mActivity, "pay_cancel"));
    } else {
      // Payment failed
      payCallBack(2001, memo);
      mView.showViewForPay();
      SdkManager.getInstance().sendPayEvent("event_pay_order_result", "1", memo);
    }

  }

  /**
   * Parse the result returned by Alipay, into a map format
   *
   * @param payResult
   * @return
   */
  private Map<String, String> parseAliPayResult(String payResult) {
    // Splits on ';' and, in each segment, takes the text before the first '=' as the key and drops
    // the "={" and the trailing "}" around the value. For example, "resultStatus={9000}" has '='
    // at 12 and length 19, so substring(14, 18) gives "9000". After a match, i moves to the next
    // segment inside the inner loop, and j++ restarts that scan at index 1.
    Map<String, String> map = new HashMap<>();
    String[] split = payResult.split(";");
    for (int i = 0; i < split.length; i++) {
      for (int j = 0; j < split[i].length(); j++) {
        if (split[i].charAt(j) == '=') {
          map.put(split[i].substring(0, j), split[i].substring(j + 2, split[i].length() - 1));
          if (i == split.length - 1) {
            break;
          } else {
            i++;
            j = 0;
          }
        }
      }
    }
    return map;
  }

  /**
   * Each Alipay payment gets a new single-thread executor. Only JSONException is turned into a
   * callback here; other exceptions from the task are not caught.
   */
  private void goToAliPay(JSONObject jsonObject) {
    ExecutorService executor = Executors.newSingleThreadExecutor();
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
    // The one thread ends once the payment is done.
    executor.shutdown();
  }


  /**
   * The order map is built before the install check. If WeChat is missing, the user gets a toast
   * and isPay is cleared, with no request and no event.
   */
  private void wechatPay() {
    Map<String, String> orderMap = getOrderMap("1010");

    if (!SdkWechatManager.getInstance().getWechatApi().isWXAppInstalled()) {
      mView.showToast(ResUtils.getString(mActivity, "pay_wechat_uninstall_state"));
      isPay = false;
      return;
    }
    mView.startLoadingWitchContent("订单支付中...", 1);
    // The result callback is registered before the order request, so it is already in place when
    // WeChat returns through SdkWechatManager.
    listenerWechatPayResult();
    SdkManager.getInstance().sendPayEvent("event_pay_order_supremecreate_api_call", "0", "");
    HttpHelper.getInstance().postPayRequest(PAY_ROUTER, orderMap, new PackNetCallBack() {
      @Override
      public void success(JSONObject jsonObject) throws JSONException {
        // A reply without "code", or with a nonzero code, ends here with a 2001 callback and an
        // order_create failure event.
        if (!jsonObject.has("code") || jsonObject.getInt("code") != 0) {
          // 支付失败
          String message = jsonObject.getString("message");
          int code = jsonObject.getInt("code");
          payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message, code));
          SdkManager.getInstance().sendPayEvent("event_pay_order_create", "1", jsonObject.toString());
          return;
        }
        openWechatPayPage(jsonObject);

      }

      @Override
      public void failed(int code, String msg) {
        payCallBack(2001, SdkActionDelegate.showCodeOrMessage(msg, code));
        SdkManager.getInstance().sendPayEvent("event_pay_order_create", "1", msg);
      }
    });
  }


  /**
   * Copies the server's signed fields into a PayReq unchanged. Any missing field makes getString
   * throw, which stops the flow before WeChat is opened.
   */
  private void openWechatPayPage(JSONObject jsonObject) throws JSONException {

    JSONObject response = jsonObject.getJSONObject("data");
    String orderId = response.optString("orderID");
    // set order id
    SdkManager.getInstance().getPayCachesModel().setPlatformOrderId(orderId);
    SdkManager.getInstance().getPayCachesModel().setPayType(0);
    SdkManager.getInstance().sendPayEvent("event_pay_order_create", "0", response.toString());
    PayReq req = new PayReq();
    // Only appid is checked for emptiness. The other fields are only checked by getString for
    // being present.
    if (checkServerData(response.getString("appid")) == -1) return;
    req.appId = response.getString("appid");
    req.partnerId = response.getString("partnerid");
    req.prepayId = response.getString("prepayid");
    req.nonceStr = response.getString("noncestr");
    // The timestamp is read as a number and sent as text, for example 123 becomes "123".
    req.timeStamp = String.valueOf(response.getLong("timestamp"));
    req.packageValue = response.getString("package");
    req.sign = response.getString("sign");
    mView.hideViewForPay();
    // sendReq opens WeChat. The outcome comes back later through the callback set in
    // listenerWechatPayResult.
    SdkWechatManager.getInstance().getWechatApi().sendReq(req);
    Logger.showLogI("wechat create order success");
  }

  /**
   * @param value appLink or appid Check the legitimacy of remote field data
   * @return
   */

  private int checkServerData(String value) {
    // On an empty value it reports error 903 itself and returns -1, so callers only need to
    // return.
    if (TextUtils.isEmpty(value)) {// Check parameters
      payCallBack(2001, SdkActionDelegate.showCodeOrMessage("服务器数据异常。", 903));
      return -1;
    }
    return 0;
  }

  /**
   * Wechat Payment Callback
   */
  private void listenerWechatPayResult() {
    // Maps ERR_OK to 2000 with the order result JSON, ERR_USER_CANCEL to 2002, and every other
    // code to 2001. Each branch restores the pay view first.
    SdkWechatManager.getInstance().setWeChatPayCallBack(new SupremeCallBack() {
      @Override
      public void onResult(int code, String msg) {
        Logger.showLogI("wehcat pay code=" + code + "--msg=" + msg);
        if (code == BaseResp.ErrCode.ERR_OK) {// Payment succeeded
          mView.showViewForPay();
          SdkManager.getInstance().sendPayEvent("event_pay_order_result", "0", msg);
          payCallBack(2000, createResultMessage());

        } else if (code == BaseResp.ErrCode.ERR_USER_CANCEL) {
          // User cancelled payment
          mView.showViewForPay();
          String cancel = ResUtils.getString(mActivity, "pay_cancel");
          payCallBack(2002, cancel);
          SdkManager.getInstance().sendPayEvent("event_pay_order_result", "1", cancel);

        } else {
          mView.showViewForPay();
          String failed = ResUtils.getString(mActivity, "pay_failed");
          payCallBack(2001, failed);
          SdkManager.getInstance().sendPayEvent("event_pay_order_result", "1", failed);
        }

      }
    });
  }

  /**
   * Unlike the app flows there is no install check and no api_call event. The created order is
   * shown as a QR code instead of opening a payment app.
   */
  private void aliCodePay() {
    mView.startLoadingWitchContent("支付码生成中...", 1);
    Map<String, String> orderMap = getOrderMap("1015");

    HttpHelper.getInstance().postPayRequest(PAY_ROUTER, orderMap, new PackNetCallBack() {
      @Override
      public void success(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.has("code") || jsonObject.getInt("code") != 0) {
          // payment failed
          String message = jsonObject.getString("message");
          int code = jsonObject.getInt("code");
          payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message, code));
          SdkManager.getInstance().sendPayEvent("event_pay_order_create", "1", jsonObject.toString());
          return;
        }
        JSONObject response = jsonObject.getJSONObject("data");
        String orderId = response.optString("orderID");
        // getString throws if appLink is absent, while orderID falls back to "". An empty appLink
        // opens no QR page.
        String appLink = response.getString("appLink");
        if (!TextUtils.isEmpty(appLink)) {
          mView.goToQRCodePage(createQrCodeData(appLink, "1015", orderId));
        }

        Logger.showLogD("aliCode" + jsonObject.toString());

      }

      @Override
      public void failed(int code, String msg) {
        payCallBack(2001, SdkActionDelegate.showCodeOrMessage(msg, code));
        SdkManager.getInstance().sendPayEvent("event_pay_order_create", "1", msg);
      }
    });
  }

  /**
   * Same as aliCodePay but with pay type "1016", so the QR page receives the WeChat code type.
   */
  private void wechatCodePay() {
    mView.startLoadingWitchContent("支付码生成中...", 1);
    Map<String, String> orderMap = getOrderMap("1016");
    HttpHelper.getInstance().postPayRequest(PAY_ROUTER, orderMap, new PackNetCallBack() {
      @Override
      public void success(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.has("code") || jsonObject.getInt("code") != 0) {
          // payment failed
          String message = jsonObject.getString("message");
          int code = jsonObject.getInt("code");
          payCallBack(2001, SdkActionDelegate.showCodeOrMessage(message, code));
          SdkManager.getInstance().sendPayEvent("event_pay_order_create", "1", jsonObject.toString());
          return;
        }

        JSONObject response = jsonObject.getJSONObject("data");
        String orderId = response.optString("orderID");
        String appLink = response.getString("appLink");

        if (!TextUtils.isEmpty(appLink)) {
          mView.goToQRCodePage(createQrCodeData(appLink, "1016", orderId));
        }

        Logger.showLogD("wechatCode" + jsonObject.toString());
      }

      @Override
      public void failed(int code, String msg) {
        payCallBack(2001, SdkActionDelegate.showCodeOrMessage(msg, code));
        SdkManager.getInstance().sendPayEvent("event_pay_order_create", "1", msg);
      }
    });
  }

  /**
   * The keys appLink, payType and orderId form the map handed to the view's QR code page.
   */
  private Map<String, String> createQrCodeData(String codeResult, String payType, String orderId) {
    Map<String, String> codeData = new HashMap<>();
    codeData.put("appLink", codeResult);
    codeData.put("payType", payType);
    codeData.put("orderId", orderId);
    return codeData;
  }


  /**
   * The order parameters read the login and pay cache at call time, so price and order id must be
   * set in the cache before pay().
   */
  private Map<String, String> getOrderMap(String payType) {
    Map<String, String> orderMap = new HashMap<>();
    // 订单数据请求
    orderMap.put("userid", SdkManager.getInstance().getLoginModel().getSndaId());
    orderMap.put("game_id", SdkManager.getInstance().getConfig().getAppId());
    orderMap.put("server_id", "");//no data at this time
    SDKParams sdkParams = PackUtils.getInstance().getSDKParams();
    orderMap.put("package_type", sdkParams.getString("gs_supreme_package_type", ""));
    orderMap.put("amount", SdkManager.getInstance().getPayCachesModel().getPrice());
    orderMap.put("pay_type", payType);
    orderMap.put("app_order_id", SdkManager.getInstance().getPayCachesModel().getOrderId());

    // Prefer the channel pack id, fall back to the supreme channel pack id
    String gs_channel_pack_id = sdkParams.getString("GS_Channel_Pack_ID", "");
    // For example, if GS_Channel_Pack_ID is empty, gs_supreme_channel_packId is sent. If both are
    // empty, "" is sent.
    orderMap.put("channel_package", TextUtils.isEmpty(gs_channel_pack_id) ? sdkParams.getString("gs_supreme_channel_packId", "") : gs_channel_pack_id);

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("check_real", 0);
      jsonObject.put("ex_params", SdkManager.getInstance().getPayCachesModel().getExtension());
      jsonObject.put("anothersno", SdkManager.getInstance().getPayCachesModel().getExtOrderId());
      jsonObject.put("notifyUrl", SdkManager.getInstance().getPayCachesModel().getNotifyUrl());

      // Attach the operation info of the configured pay type matching this order
      SdkPayConfigModel model = SdkManager.getInstance().getPayCachesModel().getModel();
      // Only the first config entry whose platformId matches this pay type adds its
      // payOperationInfo and preConsultId.
      if (model != null && model.data != null && model.data.payType != null && !model.data.payType.isEmpty()) {
        for (SdkPayConfigModel.DataDTO.PayTypeDTO dto : model.data.payType) {
          if (payType.equals(String.valueOf(dto.platformId))) {
            jsonObject.put("payOperationInfo", dto.payOperationInfo);
            jsonObject.put("preConsultId", dto.preConsultId);
            break;
          }
        }
      }


    } catch (JSONException e) {
      // On a JSONException the fields already put are still sent as pay_params.
      e.printStackTrace();
    }
    orderMap.put("pay_params", jsonObject.toString());
    // Sign the sorted parameters
    String encryptStr = EncryptUtils.MD5(Utils.getSign(Utils.sortMap(orderMap), PAY_KEY));
    orderMap.put("hash", encryptStr);
    // The full signed map, hash included, is written to the info log.
    Logger.showLogI("pay 参数:" + JSON.toJSONString(orderMap));
    return orderMap;
  }


}
