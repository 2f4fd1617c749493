/*
 * Drives the payment dialog: it fills in the order details, lists the payment methods and shows
 * the result of a payment. The dialog's work is done by PayPresenter, which owns the list of
 * methods, the chosen pay type, the timer and the pay() call, and calls back into this view. The
 * flow is init, then initChildView to bind the widgets and listeners, then openView to animate the
 * dialog in. The presenter then drives startLoading or startLoadingWitchContent,
 * hide/showViewForPay, and success, failed or goToQRCodePage. Every closing path goes through
 * onDestroy, which stops the timer and pending loading callbacks and sends the shut event.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.listener.PayView;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.presenter.PayPresenter;
import com.fenletix.supremesdk.view.adapter.PayTypeAdapter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.Map;

/**
 * Acts as the PayView that its PayPresenter calls back into, and as the dialog page that
 * BaseDialogView hosts.
 */
public class PayDialogView extends BaseDialogView<PayView, PayPresenter> implements PayView {

    private TextView mProductText;
    private TextView mRoleText;
    private TextView mAmountText;
    private ImageView mCloseImage;
    private SupremeCustomButton mPayButton;
    private View mPlaceholderView;
    private RelativeLayout mPayOthersParent;
    private RelativeLayout mProductNameParent;
    private RelativeLayout mRoleNameParent;
    private RelativeLayout mAmountNameParent;
    /**
     * Looked up by id and null-checked before use, so a layout without this container still works.
     */
    private LinearLayout mLandPayDetailLl;
    private TextView mProductNameText;
    private TextView mRoleNameText;
    private TextView mAmountNameText;
    private TextView mPayResultText;
    private TextView mPayResultTipsFirstText;
    private TextView mPayResultTipsSecondText;
    private RelativeLayout mPayResultParent;
    private LinearLayout mPayContentParent;
    private RelativeLayout mMainRl;
    private ImageView mPayResultImage;
    private TextView mPayTitleText;
    private RelativeLayout mCloseImageRl;
    private ListView mListView;
    /**
     * Set by the first cancel() so the cancel result goes to the global callback at most once per
     * dialog.
     */
    private boolean isCancelCall = false;
    /**
     * Result button found only in layouts that have it, so it can be null; compatLandScapeState
     * binds it only when present.
     */
    private SupremeCustomButton mLandResultButton;
    /**
     * Created by startLoading and cleared in onDestroy; it stays null if startLoading was never
     * called.
     */
    private Handler mLoadingHandler;

    @Override
    void createPresenter() {
        mPresenter = new PayPresenter(this);
    }

    @Override
    public void init(View view) {
        // The show event is sent before the base init runs, so it is recorded ahead of anything
        // that init sets up.
        SdkManager.getInstance().sendPayEvent("event_pay_window_show", "0", "");
        super.init(view);
    }

    @Override
    public void openView() {
        // In landscape the dialog is clamped to the screen width and offset by the placeholder; in
        // portrait it is only animated in.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPresenter.showViewWithAnimate(mMainRl, true);
            mMainRl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                    int screenWidth = dm.widthPixels;
                    // If the panel lays out wider than the display, say 2000 px on a 1920 px
                    // screen, its width is pinned to 1920.
                    if (mMainRl.getWidth() >= screenWidth) {
                        ViewGroup.LayoutParams layoutParams = mMainRl.getLayoutParams();
                        layoutParams.width = screenWidth;
                        mMainRl.setLayoutParams(layoutParams);
                    }
                    // The listener removes itself after the first layout pass, so the clamp runs
                    // once; the removal call was renamed in API 16, so older devices use the old
                    // name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mMainRl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mMainRl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
            ViewGroup.LayoutParams layoutParams = mPlaceholderView.getLayoutParams();
            // The placeholder's width comes from the presenter's page offset, which shifts the
            // panel sideways.
            layoutParams.width = mPresenter.getPageOffSetValue();
            mPlaceholderView.setLayoutParams(layoutParams);
        } else {
            mPresenter.showViewWithAnimate(mMainRl, false);
        }
    }

    @Override
    void initChildView(View childView) {
        mCloseImage = (ImageView) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_close_image"));
        mPayButton = (SupremeCustomButton) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_last_button"));
        mProductText = (TextView) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_product_details_text"));
        mProductText.setText(SdkManager.getInstance().getPayCachesModel().getProductName());
        mRoleText = (TextView) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_role_details_text"));
        mRoleText.setText(SdkManager.getInstance().getPayCachesModel().getRoleName());
        mAmountText = (TextView) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_amount_details_text"));
        // The price is shown as stored, with a yuan sign in front and no formatting.
        mAmountText.setText("￥" + SdkManager.getInstance().getPayCachesModel().getPrice());
        mProductNameText = (TextView) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_product_details_name_text"));
        mRoleNameText = (TextView) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_role_details_name_text"));
        mAmountNameText = (TextView) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_amount_details_name_text"));
        mProductNameParent = (RelativeLayout) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_product_details_parent"));
        mRoleNameParent = (RelativeLayout) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_role_details_parent"));
        mAmountNameParent = (RelativeLayout) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_amount_details_parent"));
        mLandPayDetailLl = (LinearLayout) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_details_parent"));
        mPayResultParent = (RelativeLayout) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_parent"));
        mPayResultImage = (ImageView) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_image"));
        mPayResultText = (TextView) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_content_text"));
        mPayResultTipsFirstText = (TextView) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_tips_first_text"));
        mPayResultTipsSecondText = (TextView) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_tips_second_text"));
        // The result panel starts hidden; success() or failed() swaps it in for the main content.
        mPayResultParent.setVisibility(View.GONE);
        mPayContentParent = (LinearLayout) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_main_content"));
        mPayTitleText = (TextView) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_title_text"));
        mCloseImageRl = (RelativeLayout) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_close_image_rl"));
        mPlaceholderView = childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_placeholder_view"));
        // Must run after the other lookups, because it only binds the optional landscape result
        // button.
        compatLandScapeState(childView);
        mListView = (ListView) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_type_list"));
        mPayOthersParent = (RelativeLayout) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_others_parent"));
        mMainRl = (RelativeLayout) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_main_rl"));
        // When the shown list already has every method, there is nothing more to expand, so the
        // "others" entry is hidden.
        if (mPresenter.getItemAllDataList().size() == mPresenter.getItemDataList().size()) {
            mPayOthersParent.setVisibility(View.GONE);
        }
        final PayTypeAdapter adapter = new PayTypeAdapter(getActivity(), mPresenter.getItemDataList());
        mListView.setAdapter(adapter);
        adapter.setItemChooseListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int position) {
                // The pay type is set as soon as a row is tapped, and the choose event is sent
                // with the route type the presenter derives from it.
                mPresenter.setPayType(mPresenter.getItemDataList().get(position).type);
                String payRoutType = mPresenter.getPayRoutType();
                SdkManager.getInstance().sendPayEvent("event_pay_payment_choose", "0", payRoutType);
                // Keeps a single selection: only the tapped row is flagged, and every other row is
                // cleared.
                for (int i = 0; i < mPresenter.getItemDataList().size(); i++) {
                    if (position == i) {
                        mPresenter.getItemDataList().get(i).isChoose = true;
                    } else {
                        mPresenter.getItemDataList().get(i).isChoose = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's text is the mode switch: success() and failed() relabel it to the
                // result text, and after that it closes the dialog instead of paying.
                if (mPayButton.getText().toString().equals(ResUtils.getString(getActivity(), "pay_result_button_text"))) {
                    onDestroy();
                    DialogManager.getInstance().disMissSupremePayDialog();
                } else {
                    // With no payment methods listed, the tap does nothing.
                    if (mPresenter.getItemDataList().isEmpty()) {
                        return;
                    }
                    //选择支付方式
                    for (int i = 0; i < mPresenter.getItemDataList().size(); i++) {
                        // If more than one row were flagged, the last one wins; if none is, the
                        // pay type from an earlier tap or default stays.
                        if (mPresenter.getItemDataList().get(i).isChoose) {
                            mPresenter.setPayType(mPresenter.getItemDataList().get(i).type);
                        }
                    }
                    mPresenter.pay();
                }
            }
        });
        // Widens the close icon's touch area, while the click itself is handled on its surrounding
        // RelativeLayout.
        increaseClickableArea(mCloseImage, 20);
        mCloseImageRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tear down first, so the timer and loading callbacks stop before the dialog is
                // dismissed and the cancel result is sent.
                onDestroy();
                cancel();
            }
        });
        mPayOthersParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mutates the list in place rather than replacing it, so the adapter built on
                // getItemDataList() sees the full set after notify.
                mPresenter.getItemDataList().clear();
                mPresenter.getItemDataList().addAll(mPresenter.getItemAllDataList());
                adapter.notifyDataSetChanged();
                mPayOthersParent.setVisibility(View.GONE);
            }
        });

        addChangeParentAndChildListener(mProductNameText, mProductText, mProductNameParent);
        addChangeParentAndChildListener(mRoleNameText, mRoleText, mRoleNameParent);
        addChangeParentAndChildListener(mAmountNameText, mAmountText, mAmountNameParent);
    }

    /**
     * Handles a label and value that would overlap on one row. It moves the value right of the
     * label by 10 px when their widths add up to more than the row.
     */
    private void addChangeParentAndChildListener(final TextView name, final TextView value, final RelativeLayout parent) {
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int parentWidth = parent.getWidth();
                int nameTextWidth = name.getWidth();
                int valueWith = value.getWidth();
                // Example: row 300 px, name 120 px, value 200 px gives 320 > 300, so the value's
                // left margin becomes 130. The listener is never removed, so this is re-checked on
                // each layout pass.
                if ((nameTextWidth + valueWith) > parentWidth) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) value.getLayoutParams();
                    layoutParams.leftMargin =nameTextWidth + 10;
                    value.setLayoutParams(layoutParams);
                    // Only the amount row also widens the right margin of the details container to
                    // the 30 dp dimension, and only when that container exists.
                    if (value == mAmountText && mLandPayDetailLl != null) {
                        RelativeLayout.LayoutParams detailsParams = (RelativeLayout.LayoutParams) mLandPayDetailLl.getLayoutParams();
                        detailsParams.rightMargin = ResUtils.getDimenValue(getActivity(), "supreme_sdk_dp_30");
                        mLandPayDetailLl.setLayoutParams(detailsParams);
                    }
                }
            }
        });
    }

    private void compatLandScapeState(View childView) {
        mLandResultButton = (SupremeCustomButton) childView.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_last_button"));
        if (mLandResultButton != null) {
            mLandResultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the same way as the main button in result mode: tear down, then
                    // dismiss the pay dialog.
                    onDestroy();
                    DialogManager.getInstance().disMissSupremePayDialog();
                }
            });
        }
    }

    @Override
    public void backPress() {
        // Back is handled as a cancel, so it shares the one-time result guard.
        cancel();
    }

    @Override
    public void startLoading() {
        // Nothing is shown here. endLoading is just scheduled after 5000 ms, and onDestroy cancels
        // it. new Handler() binds to the calling thread's Looper, so this must run on a thread
        // that has one.
        mLoadingHandler = new Handler();
        mLoadingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                endLoading();
            }
        }, 5000);
    }

    @Override
    public void startLoadingWitchContent(String content, int type) {
        super.startLoadingWitchContent(content, type);
        // The presenter's timer starts with the loading content; onDestroy stops it through
        // cancelTimer.
        mPresenter.beginTimer();
    }

    @Override
    public void endLoading() {
        super.endLoading();
        // Makes visible again the panel and placeholder that hideViewForPay may have hidden, then
        // clears the presenter's isPay flag so another payment can start.
        mMainRl.setVisibility(View.VISIBLE);
        mPlaceholderView.setVisibility(View.VISIBLE);
        DialogManager.getInstance().dismissSupremeDialog();
        mPresenter.isPay = false;
    }

    @Override
    public int getLayoutId() {
        // Layout and widget ids are resolved by name through ResUtils, so the resource names here
        // must match the layout files.
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_pay_layout");
    }

    @Override
    public void success() {
        // Swaps the main content for the result panel; the second tip line is shown only on
        // success.
        mPayContentParent.setVisibility(View.GONE);
        mPayResultParent.setVisibility(View.VISIBLE);
        mPayResultImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_pay_success_img"));
        mPayResultText.setText(ResUtils.getString(getActivity(), "pay_success"));
        mPayResultTipsFirstText.setText(ResUtils.getString(getActivity(), "pay_success_tips_first_text"));
        mPayResultTipsSecondText.setVisibility(View.VISIBLE);
        mPayResultTipsSecondText.setText(ResUtils.getString(getActivity(), "pay_success_tips_second_text"));
        mPayTitleText.setText(ResUtils.getString(getActivity(), "pay_result"));
        // Relabelling the button also changes what it does on the next tap; see its click handler.
        mPayButton.setText(ResUtils.getString(getActivity(), "pay_result_button_text"));
    }

    @Override
    public void failed() {
        mPayContentParent.setVisibility(View.GONE);
        mPayResultParent.setVisibility(View.VISIBLE);
        mPayResultImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_pay_failed_img"));
        mPayResultText.setText(ResUtils.getString(getActivity(), "pay_failed"));
        mPayResultTipsFirstText.setText(ResUtils.getString(getActivity(), "pay_failed_tips_text"));
        // On failure there is a single tip, so the second line is hidden.
        mPayResultTipsSecondText.setVisibility(View.GONE);
        mPayTitleText.setText(ResUtils.getString(getActivity(), "pay_result"));
        mPayButton.setText(ResUtils.getString(getActivity(), "pay_result_button_text"));
    }

    @Override
    public void cancel() {
        // The dialog is dismissed on every call, but the global callback is only told the first
        // time.
        DialogManager.getInstance().disMissSupremePayDialog();
        if (!isCancelCall) {
            // Reports code 2002 with the pay_cancel text to the SDK's global callback.
            SdkManager.getInstance().getGlobalCallBack().onResult(2002, ResUtils.getString(getActivity(), "pay_cancel"));
        }
        isCancelCall = true;
    }

    @Override
    public void goToQRCodePage(Map<String, String> queryMap) {
        // Tears this page down before it hands the query map to the QR code page.
        onDestroy();
        mListener.goToNextPage(ViewManager.PAY_CODE_CLASS_NAME, false, queryMap);
    }

    @Override
    public void hideViewForPay() {
        // Posted through SdkManager to the UI thread, since the presenter may call this from
        // another thread; INVISIBLE keeps the layout space.
        SdkManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the landscape layout hides the panel while paying; in portrait this does
                // nothing.
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mMainRl.setVisibility(View.INVISIBLE);
                    mPlaceholderView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void showViewForPay() {
        SdkManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Mirrors hideViewForPay, so it only has an effect in landscape.
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mMainRl.setVisibility(View.VISIBLE);
                    mPlaceholderView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer that startLoadingWitchContent began, so it cannot fire once the dialog
        // is gone.
        mPresenter.cancelTimer();
        // The same goes for the endLoading scheduled by startLoading.
        if (mLoadingHandler != null) {
            mLoadingHandler.removeCallbacksAndMessages(null);
        }
        // The shut event is sent on every teardown path, including the close button, the result
        // buttons and the move to the QR page.
        SdkManager.getInstance().sendPayEvent("event_pay_window_shut", "0", "");
        DialogManager.getInstance().dismissSupremeDialog();
    }
}
