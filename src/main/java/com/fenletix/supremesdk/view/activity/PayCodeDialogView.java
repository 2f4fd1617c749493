/*
 * Shows a QR-code payment dialog. sendData gives the presenter the app link, pay type and order
 * id. initChildView binds the views and then fills the labels and attaches the listeners. The QR
 * image is requested only after the image view's first layout reports its pixel size. The
 * presenter then updates the view through showQrcode, changeShowTime, showRepeatPay and success.
 * Closing before payment succeeds only asks the presenter for a leave prompt, while closing after
 * success tears down, calls pageClose and dismisses the pay dialog.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.PayCodeView;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.presenter.PayCodePresenter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.Map;

public class PayCodeDialogView extends BaseDialogView<PayCodeView, PayCodePresenter>
        implements PayCodeView {
    /**
     * 关闭按钮
     */
    private ImageView mCloseIv;
    /**
     * 支付方式文本
     */
    private TextView mPayTypeTv;
    /**
     * 二维码失效倒计时预文本
     */
    private TextView mShowTimePreTv;
    /**
     * 二维码失效倒计时文本
     */
    private TextView mShowTimeTv;
    /**
     * 二维码失效倒计时后文本
     */
    private TextView mShowTimeBehindTv;
    /**
     * 商品名
     */
    private TextView mProductNameTv;
    /**
     * 支付类型图片
     */
    private ImageView mPayTypeIv;
    /**
     * 支付金额文本
     */
    private TextView mProductAmountTv;
    /**
     * 二维码
     */
    private ImageView mQrCodeIv;
    /**
     * 重新支付父类Rl
     */
    private RelativeLayout mRepeatParentRl;
    /**
     * 重新支付文本
     */
    private TextView mRepeatPayTv;
    /**
     * 支付成功父类RL
     * 支付成功时会隐藏二维码则需要显示该RL
     */
    private RelativeLayout mPaySuccessRl;
    /**
     * 支付成功结果按钮
     */
    private SupremeCustomButton mPaySuccessBt;

    /**
     * 二维码倒计时下部分
     */
    private LinearLayout mShowTimeParentLl;
    /**
     * 二维码部分
     */
    private LinearLayout mQRCodeParentLl;
    /**
     * 关闭页面点击部分
     */
    private RelativeLayout mCloseImageRl;

    /**
     * 填充布局
     */
    private View mPlaceholderView;
    /**
     * 当前页面中间父Rl
     */
    private RelativeLayout mMainRl;
    /**
     * 支付明细中的二维码的父布局
     */
    private LinearLayout mDetailsQRCodeParent;

    @Override
    void initChildView(View view) {
        mCloseIv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_close_iv"));
        mPayTypeTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_pay_type_name_tv"));
        mShowTimePreTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_show_time_pre_tv"));
        mShowTimeTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_show_time_tv"));
        mShowTimeBehindTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_show_time_behind_tv"));
        mProductNameTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_product_name_tv"));
        mPayTypeIv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_type_im"));
        mProductAmountTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_amount_tv"));
        mQrCodeIv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_im"));
        mRepeatParentRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_repeat_parent_rl"));
        mRepeatPayTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_repeat_pay_tv"));
        mPaySuccessRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_success_parent"));
        mPaySuccessBt = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_result_button"));
        mShowTimeParentLl = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_show_time_parent_ll"));
        mQRCodeParentLl = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_parent_ll"));
        mCloseImageRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_close_rl"));
        mPlaceholderView = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_placeholder_view"));
        mMainRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_main_rl"));
        mDetailsQRCodeParent = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_details_qrcode_parent"));

        // initData reads mPresenter, so the presenter must already exist, created by
        // createPresenter or sendData, before the views are filled.
        initData();
        initListener();
    }

    private void initData() {
        String payType = mPresenter.getPayType();
        mPayTypeTv.setText("扫码支付");
        // A null pay type throws here. "1016" selects the supreme_pay_wechat_icon drawable and
        // "1015" selects supreme_pay_alipay_icon. Any other value leaves the icon unchanged and
        // only logs a message.
        if (payType.equals("1016")) {
            //微信支付
            mPayTypeIv.setImageResource(ResUtils.getDrawableId(getActivity(), "supreme_pay_wechat_icon"));
        } else if (payType.equals("1015")) {
            mPayTypeIv.setImageResource(ResUtils.getDrawableId(getActivity(), "supreme_pay_alipay_icon"));
        } else {
            Logger.showLogD("未知支付方式");
        }
        //打点 - 扫码页面-曝光量
        SdkManager.getInstance().sendPayEvent("event_pay_QR_show", "0", mPresenter.getPayRoutType());
        // The product name and price come from the SDK manager's cached pay model, not from the
        // data passed to sendData.
        String productInfo = String.format("商品信息：%s", SdkManager.getInstance().getPayCachesModel()
                .getProductName());
        mProductNameTv.setText(productInfo);
        mProductAmountTv.setText(SdkManager.getInstance().getPayCachesModel().getPrice());
    }

    private void initListener() {
        mQrCodeIv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself first, so the QR code is generated once from the
                // first layout and not again on every relayout.
                mQrCodeIv.removeOnLayoutChangeListener(this);
                // The size comes from the view's bounds. For example, left 10, right 310, top 0
                // and bottom 300 request a 300 by 300 code.
                mPresenter.showQRCode(right - left, bottom - top);
            }
        });
        mRepeatPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打点 - 扫码页面-重新下单
                SdkManager.getInstance().sendPayEvent("event_pay_QR_reorder_click", "0", mPresenter.getPayRoutType());
                //重新下单流程：关闭该界面交由复用方处理，SDK调用关闭回调
                mPresenter.pageClose();
                // Reorder calls pageClose and then dismisses the dialog, without calling onDestroy
                // the way the success button does.
                DialogManager.getInstance().disMissSupremePayDialog();
            }
        });

        // The close icon's touch area is enlarged, but the click itself is handled on the
        // surrounding mCloseImageRl, which routes to backPress.
        increaseClickableArea(mCloseIv, 20);
        mCloseImageRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPress();
            }
        });
        mPaySuccessBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDestroy runs before the dialog is dismissed so that the presenter is torn down
                // and the close event is sent. Unlike backPress after success, this path does not
                // call pageClose.
                onDestroy();
                DialogManager.getInstance().disMissSupremePayDialog();
            }
        });

        //添加布局监听，视图加载完成时判断二维码父布局宽度是否超出屏幕
        if (mDetailsQRCodeParent != null) {
            // The check runs only when the layout contains this parent view, and it waits for a
            // full layout pass so that the measured width is known.
            mDetailsQRCodeParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    //获取屏幕的宽度
                    DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                    int screenWidth = dm.widthPixels;
                    int width = mDetailsQRCodeParent.getWidth();
                    // A parent as wide as the screen or wider, for example 1080 against a
                    // 1080-pixel screen, shrinks the QR column to the 200dp dimension and sets a
                    // 20dp left margin.
                    if (width >= screenWidth) {
                        //重新设置二维码的宽度和边距
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mQRCodeParentLl.getLayoutParams();
                        //宽度
                        layoutParams.width = ResUtils.getDimenValue(getActivity(), "supreme_sdk_dp_200");
                        //边距
                        layoutParams.leftMargin = ResUtils.getDimenValue(getActivity(), "supreme_sdk_dp_20");
                        mQRCodeParentLl.setLayoutParams(layoutParams);
                    }
                    // The listener is removed after its first pass in both branches. API 16 and
                    // later use removeOnGlobalLayoutListener, and older versions use the
                    // deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mDetailsQRCodeParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mDetailsQRCodeParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }



    }

    @Override
    public void backPress() {
        // Before payment succeeds, a back press only asks the presenter to show the leave page and
        // the dialog stays open.
        if (!mPresenter.isQRCodePaySuccess()) {
            mPresenter.showLeaveQRCodePage();
        } else {
            onDestroy();
            //扫码关闭回调
            mPresenter.pageClose();
            DialogManager.getInstance().disMissSupremePayDialog();
        }
    }

    @Override
    public void endLoading() {
        super.endLoading();
        // Ending loading also dismisses the SDK dialog held by DialogManager.
        DialogManager.getInstance().dismissSupremeDialog();
    }

    /**
     * 横屏下调整幕布，
     */
    @Override
    public void openView() {
        //判断当前是否是横屏
        final int screenOrientation = getActivity().getResources().getConfiguration().orientation;
        // Only landscape widens the placeholder by the presenter's offset. Portrait keeps the
        // width from the layout file.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏，将主要内容居中，侧边加空间
            ViewGroup.LayoutParams layoutParams = mPlaceholderView.getLayoutParams();
            layoutParams.width = mPresenter.getPageOffSetValue();
            mPlaceholderView.setLayoutParams(layoutParams);
        }
    }

    @Override
    void createPresenter() {
        // The guard keeps a presenter that sendData may already have created along with its app
        // link, pay type and order id.
        if (mPresenter == null) {
            mPresenter = new PayCodePresenter(this);
        }
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_pay_qrcode_layout");
    }

    @Override
    public void sendData(Map<String, String> data) {
        // sendData can run before createPresenter, so it creates the presenter itself. The map
        // must not be null, and any missing key is passed on as null.
        if (mPresenter == null) {
            mPresenter = new PayCodePresenter(this);
        }
        mPresenter.setAppLink(data.get("appLink"));
        mPresenter.setPayType(data.get("payType"));
        mPresenter.setOrderId(data.get("orderId"));
    }

    @Override
    public void showQrcode(Drawable qrCode) {
        // The code is set as the background, not the image source, so the drawable fills the
        // view's bounds.
        mQrCodeIv.setBackground(qrCode);
    }

    @Override
    public void showRepeatPay() {
        //二维码模糊渲染
        mPresenter.refreshQRCodeBlurRender();
        //二维码过期,显示重新支付按钮，隐藏倒计时隐藏
        mRepeatParentRl.setVisibility(View.VISIBLE);
        // When the code expires, the countdown prefix and the time are hidden and the trailing
        // text view is reused for the expiry message.
        mShowTimePreTv.setVisibility(View.GONE);
        mShowTimeTv.setVisibility(View.GONE);
        mShowTimeBehindTv.setText("订单已失效");
    }

    @Override
    public void changeShowTime(String text) {
        //刷新显示倒计时
        mShowTimeTv.setText(text);
    }

    @Override
    public void success() {
        //扫码界面支付成功，显示支付成功界面，隐藏倒计时、二维码等布局
        mPaySuccessBt.setVisibility(View.VISIBLE);
        mPaySuccessRl.setVisibility(View.VISIBLE);

        // On success the product name, the countdown row and the QR block are hidden, leaving the
        // success layout and its button visible.
        mProductNameTv.setVisibility(View.GONE);
        mShowTimeParentLl.setVisibility(View.GONE);
        mQRCodeParentLl.setVisibility(View.GONE);
    }

    @Override
    public void cancel() {

    }

    @Override
    public void hideViewForPay() {

    }

    @Override
    public void showViewForPay() {

    }

    @Override
    public void failed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed before the close event is sent, and that event still reads
        // getPayRoutType from the presenter.
        mPresenter.onDestroy();
        //打点 - 扫码页面-页面关闭
        SdkManager.getInstance().sendPayEvent("event_pay_QR_shut", "0", mPresenter.getPayRoutType());
    }

    @Override
    public void goToQRCodePage(Map<String, String> data) {

    }
}
