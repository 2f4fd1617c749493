/*
 * Loading dialog with one or two text lines that cannot be cancelled by the user. Each show method
 * sets the lines and the dim-behind mask on the window but does not show the dialog. Callers pick
 * a mode and call show themselves, and can switch mode on a dialog that is already showing.
 */
package com.fenletix.supremesdk.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;

/**
 * loading 弹框：单行（有/无遮罩）、双行（自动登录，显示账号名）、第三方授权后的登录中状态
 */
public class SupremeLoadingDialog extends Dialog {

    /**
     * Dim amount applied when the mask is on: 0 is no dimming and 1 is fully dark.
     */
    private static final float MASK_DIM_AMOUNT = 0.5F;

    /**
     * Kept because getContext returns a themed wrapper and not the Activity itself.
     */
    private final Activity mActivity;
    private TextView mFirstText;
    private TextView mSecondText;

    public SupremeLoadingDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getLayoutId(activity, "supreme_widget_supreme_loading_layout"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither back nor an outside tap closes it; only a dismiss from code does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mFirstText = findViewById(ResUtils.getId(activity, "supreme_widget_supreme_loading_first_text"));
        mSecondText = findViewById(ResUtils.getId(activity, "supreme_widget_supreme_loading_second_text"));
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 单行 loading
     *
     * @param content 提示语
     * @param isMask  是否显示半透明遮罩
     */
    public void showLoginOneLineLoading(String content, boolean isMask) {
        setMask(isMask);
        mFirstText.setText(content);
        // Hides the second line, so switching here from the two-line mode leaves no stale login
        // text.
        mSecondText.setVisibility(View.GONE);
    }

    /**
     * 双行 loading（自动登录）：第一行账号名，第二行登录中提示
     */
    public void showLoginTwoLinesLoading(String accountName) {
        // Always masked, unlike the one-line mode where the caller chooses.
        setMask(true);
        mFirstText.setText(accountName);
        mSecondText.setText(ResUtils.getString(mActivity, "supreme_widget_loading_auto_login_text"));
        mSecondText.setVisibility(View.VISIBLE);
    }

    /**
     * 单行 loading，无遮罩
     */
    public void showLoadingOneLineWithoutMask(String content) {
        showLoginOneLineLoading(content, false);
    }

    /**
     * 第三方授权完成后，切换到 SDK 账号登录中的状态
     */
    public void showLoadingThirdLoginSupremeLoginState(String content) {
        showLoginOneLineLoading(content, true);
    }

    private void setMask(boolean isMask) {
        Window window = getWindow();
        if (isMask) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(MASK_DIM_AMOUNT);
        } else {
            // Clearing the flag turns dimming off; the dim amount set earlier is kept but has no
            // effect without the flag.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
