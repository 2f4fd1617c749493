/*
 * Shows a welcome banner at the top of the activity's content frame and removes it after
 * SHOW_DURATION. initView inflates the text, adds the banner and schedules closeView on a
 * main-looper Handler. closeView may also be called early; it cancels the pending run and detaches
 * the view.
 */
package com.fenletix.supremesdk.view.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;

/**
 * 登录成功后的欢迎横幅：显示在 Activity 内容区顶部，几秒后自动移除
 */
public class LoginSuccessView {

    /**
     * Three seconds, in milliseconds, before the banner removes itself.
     */
    private static final long SHOW_DURATION = 3000L;

    private final int mLoginType;
    private final String mAccountName;
    private final int mWelcomeBannerStatus;
    /**
     * Bound to the main looper so the delayed close touches views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mBannerView;

    private final Runnable mCloseRunnable = new Runnable() {
        @Override
        public void run() {
            closeView();
        }
    };

    public LoginSuccessView(int loginType, String accountName, int welcomeBannerStatus) {
        mLoginType = loginType;
        mAccountName = accountName;
        mWelcomeBannerStatus = welcomeBannerStatus;
    }

    /**
     * 在主线程调用
     */
    public void initView(Activity activity) {
        // android.R.id.content is the frame holding the activity's layout, so the banner overlays
        // the game's view instead of replacing it.
        ViewGroup content = activity.findViewById(android.R.id.content);
        Logger.showLogD("welcome banner, type:" + mLoginType + " status:" + mWelcomeBannerStatus);
        mBannerView = LayoutInflater.from(activity).inflate(
                ResUtils.getLayoutId(activity, "supreme_widget_login_success_layout"), content, false);
        TextView nameText = mBannerView.findViewById(ResUtils.getId(activity, "supreme_widget_login_success_text"));
        // The welcome string is joined directly with the account name, so any gap between them has
        // to be part of the string resource.
        nameText.setText(ResUtils.getString(activity, "supreme_widget_login_success_welcome") + mAccountName);
        // FrameLayout parameters with top and horizontal-centre gravity, plus a top margin read
        // from resources, place the banner below the top edge and centred.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = ResUtils.getDimenValue(activity, "supreme_widget_login_success_top_margin");
        content.addView(mBannerView, params);
        mHandler.postDelayed(mCloseRunnable, SHOW_DURATION);
    }

    /**
     * 移除横幅
     */
    public void closeView() {
        // Removing the callback first keeps the delayed run from closing again after an early
        // manual close.
        mHandler.removeCallbacks(mCloseRunnable);
        // The parent check makes the call harmless when the banner was never added or was already
        // removed. Clearing the field then lets a second call do nothing.
        if (mBannerView != null && mBannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
        }
        mBannerView = null;
    }
}
