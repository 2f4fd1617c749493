/*
 * Shows a payment QR code, counts down ten minutes on screen and polls the order-query route until
 * the order reports paid. init builds the order parameter map and starts two timers: a
 * CountDownTimer that updates the view and a background Timer that posts the query every two
 * seconds. The polling callback, the isQRCodePaySuccess flag and onDestroy share state so that a
 * paid order or a destroyed page stops both timers. The order id and pay type must be set before
 * init or showQRCode run, because both read them.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;

import com.fenletix.supreme.QRcodeUtils;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.PayCodeView;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.PaySingleManager;
import com.fenletix.supremesdk.manager.SdkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySingleCodePresenter extends BasePresenter<PayCodeView> {
    private static final String QUERY_ORDER = "/pay/queryOrderInfo";

    private String mAppLink;
    private String mPayType;
    private String mOrderId;

    /**
     * Current QR bitmap; showQRCode creates it, and refreshQRCodeBlurRender replaces it with a
     * blurred copy.
     */
    private Bitmap mQRCodeBitmap;
    private CountDownTimer mShowTimeCountDownTimer;
    private Timer mCheckResultTimer;
    private TimerTask mCheckResultTimerTask;
    /**
     * Built once in initData, so a later setOrderId call does not change the order_id that polling
     * sends.
     */
    private Map<String, String> mOrderMap;
    private boolean isDestroy = false;
    /**
     * Set once a paid status arrives; both the timer task and the response callback check it, so
     * later responses cannot report success twice.
     */
    private boolean isQRCodePaySuccess = false;

    public PaySingleCodePresenter(PayCodeView view) {
        super(view);
    }

    public boolean isQRCodePaySuccess() {
        return isQRCodePaySuccess;
    }

    @Override
    public void init(Activity activity) {
        // initData reads getOrderId(), so setOrderId must be called before init or order_id is
        // stored as null.
        super.init(activity);
        initData();
    }

    public String getAppLink() {
        return mAppLink;
    }

    public void setAppLink(String mAppLink) {
        this.mAppLink = mAppLink;
    }

    public String getPayType() {
        return mPayType;
    }

    public void setPayType(String mPayType) {
        this.mPayType = mPayType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    private void initData() {
        mOrderMap = new HashMap<>();
        mOrderMap.put("order_id", getOrderId());//传入订单号

        // Runs for 600000 ms (10 * 60 * 1000) and ticks every 1000 ms; onFinish fires only if
        // cancelAllTimer has not run first.
        mShowTimeCountDownTimer = new CountDownTimer(10 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mView.endLoading();
                // Example: 125400 ms left gives allSeconds 125, minute 2, second 5, and "%02d"
                // pads this to "2:05".
                int allSeconds = (int) (millisUntilFinished / 1000);
                int minute = allSeconds / 60;
                int second = allSeconds % 60;
                String time = String.format("%d:%02d", minute, second);
                mView.changeShowTime(time);
            }

            @Override
            public void onFinish() {
                mView.showRepeatPay();
            }
        };
        mShowTimeCountDownTimer.start();
        callQRCodeResult();
    }

    public String getPayRoutType() {
        // A switch on a null String throws NullPointerException, so setPayType must be called
        // before this; unknown types yield an empty route string for the events.
        switch (mPayType) {
            case "1016":
                //微信二维码支付
                return "payType:" + "wxQR";
            case "1015":
                //支付宝二维码支付
                return "payType:" + "zfbQR";
            default:
                return "";
        }
    }

    private void callQRCodeResult() {
        mCheckResultTimer = new Timer();
        mCheckResultTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Skips the request once payment is confirmed, in case the task runs again before
                // its cancellation takes effect.
                if (isQRCodePaySuccess) {
                    return;
                }
                getQRCodeResult();
            }
        };
        // The first query goes out after 200 ms, then one every 2000 ms on the Timer's own
        // background thread.
        mCheckResultTimer.schedule(mCheckResultTimerTask, 200, 2000);
    }

    public void pageClose() {
        // Reports code 2002 with "pay_cancel" through the same PaySingleManager callback that
        // reports success.
        callBackQRCodePayResult(2002, "pay_cancel");
    }

    private void callBackQRCodePayResult(int code, String message) {
        PaySingleManager.getInstance().payCallBack(code, message);
    }

    private void getQRCodeResult() {
        HttpHelper.getInstance().postPayRequest(QUERY_ORDER, mOrderMap, mPackNetCallBack);
    }

    private PackNetCallBack mPackNetCallBack = new PackNetCallBack() {
        @Override
        public void success(JSONObject obj) throws JSONException {
            Logger.showLogD("请求成功"+obj.toString());
            // Only a response with code 0 is inspected; any other code is ignored and the next
            // poll tries again.
            if (obj.has("code") && obj.getInt("code") == 0) {
                JSONObject data = obj.getJSONObject("data");
                int state = data.getInt("Paystatus");
                if (!isQRCodePaySuccess && isDestroy == false) {
                    // Only Paystatus 1 or 2 ends polling; any other value leaves the timers
                    // running.
                    if (state == 1 || state == 2) {
                        // The flag is set and the timers cancelled before the UI work is posted,
                        // so a response already in flight is dropped by the check above.
                        isQRCodePaySuccess = true;
                        cancelAllTimer();
                        // View and callback work is posted with runOnUiThread, so it runs on the
                        // main thread whatever thread delivers this response.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mView.success();
                                callBackQRCodePayResult(2000, "pay success");
                            }
                        });
                    }
                }
            }
        }

        // Network failures are ignored; the next scheduled poll retries.
        @Override
        public void failed(int code, String message) {

        }
    };

    /**
     * 离开支付页面时，选择确认
     */
    public void showLeaveQRCodePage() {
        // Sends the show event, then opens the confirm dialog: the first listener logs the exit
        // click, closes the pay dialog and sends the shut event, while the second only logs the
        // continue click.
        SdkManager.getInstance().sendPayEvent("event_pay_QR_reconfirm_window_show", "0", getPayRoutType());
        DialogManager.getInstance().createQRCodePayDialog(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkManager.getInstance().sendPayEvent("event_pay_QR_reconfirm_window_exit_click", "0", getPayRoutType());
                closePayDialog();
                SdkManager.getInstance().sendPayEvent("event_pay_QR_shut", "0", getPayRoutType());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkManager.getInstance().sendPayEvent("event_pay_QR_reconfirm_window_continue_click", "0", getPayRoutType());
            }
        });
    }

    /**
     * 确认离开时关闭扫码支付所在的弹窗
     */
    protected void closePayDialog() {
        PaySingleManager.getInstance().disMissPaySingleDialog();
    }

    public void refreshQRCodeBlurRender() {
        // Blurs the stored bitmap and stores the result, so each call blurs the previous output
        // again; a null result from blurRenderScript is stored as is.
        mQRCodeBitmap = blurRenderScript(mActivity, mQRCodeBitmap, 8);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mActivity.getResources(), mQRCodeBitmap);
        mView.showQrcode(bitmapDrawable);
    }

    private Bitmap blurRenderScript(Context context, Bitmap pBitmap, int radius) {
        try {
            // The intrinsic blur is created with Element.U8_4, four 8-bit channels per pixel, so
            // the input is first brought to ARGB_8888.
            Bitmap bitmap = RGB565toARGB888(pBitmap);
            RenderScript rs = RenderScript.create(context);
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // USAGE_SHARED lets the allocation share memory with the bitmap; the output allocation
            // reuses the input's type so both have the same size and format.
            Allocation allIn = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SHARED);
            Allocation allOut = Allocation.createTyped(rs, allIn.getType());
            // ScriptIntrinsicBlur accepts radii above 0 up to 25; the caller passes 8.
            blurScript.setRadius(radius);
            blurScript.setInput(allIn);
            blurScript.forEach(allOut);
            // The result is written back into the converted bitmap; when the input was already
            // ARGB_8888 that is the caller's own bitmap, which is overwritten. Any exception makes
            // the method return null.
            allOut.copyTo(bitmap);
            allIn.destroy();
            allOut.destroy();
            blurScript.destroy();
            rs.destroy();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null in gives null out; an ARGB_8888 bitmap is returned unchanged, and any other config is
     * copied into a new ARGB_8888 bitmap.
     */
    private Bitmap RGB565toARGB888(Bitmap img) {
        if (img == null) {
            return null;
        }
        if (img.getConfig() == Bitmap.Config.ARGB_8888) {
            return img;
        }

        // Example: a 300 x 300 bitmap needs 90000 ints; getPixels returns each pixel as a packed
        // ARGB int whatever the source config.
        int numPixels = img.getWidth() * img.getHeight();
        int[] pixels = new int[numPixels];
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        Bitmap resultBitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        resultBitmap.setPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

        return resultBitmap;
    }

    public void showQRCode(int width, int height) {
        Bitmap logo = null;
        // Picks the logo from the pay type; for any type other than the two cases, logo stays
        // null. Like getPayRoutType, a null pay type makes this switch throw.
        switch (getPayType()) {
            case "1016":
                logo = BitmapFactory.decodeResource(mActivity.getResources(), ResUtils.getDrawableId(mActivity, "supreme_pay_wechat_qrcode_logo_img"));
                break;
            case "1015":
                logo = BitmapFactory.decodeResource(mActivity.getResources(), ResUtils.getDrawableId(mActivity, "supreme_pay_ali_qrcode_logo_img"));
                break;

        }
        String appLink = getAppLink();
        // Without a link nothing is drawn and mQRCodeBitmap keeps its old value.
        if (TextUtils.isEmpty(appLink)) {
            Logger.showLogD("获取二维码链接异常");
            return;
        }
        mQRCodeBitmap = QRcodeUtils.createQRCodeWithLogo(appLink, logo, width, height);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mActivity.getResources(), mQRCodeBitmap);
        mView.showQrcode(bitmapDrawable);
    }

    /**
     * Relies on init having created both timers; called both after a paid status and from
     * onDestroy.
     */
    private void cancelAllTimer() {
        mShowTimeCountDownTimer.cancel();
        mCheckResultTimer.cancel();
        mCheckResultTimerTask.cancel();
    }

    @Override
    public void onDestroy() {
        // Timers are cancelled first, then isDestroy is set, so a response still in flight finds
        // the flag and skips the view calls.
        cancelAllTimer();
        isDestroy = true;
    }
}
