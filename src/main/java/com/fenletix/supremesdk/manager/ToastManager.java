/*
 * Keeps at most one in-window message at a time. Each show first removes the previous TextView and
 * cancels its pending hide, then adds a new one centered in the given layout and schedules
 * hideToast on a main-thread Handler. Because views are touched directly, callers must be on the
 * main thread. Hiding clears the view and the showing flag but keeps mCurrentRootView and
 * mContent, so the getters still report the last message after it disappears.
 */
package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.Utils;

/**
 * 窗口内的提示框。提示框是一个 TextView，加在根布局（默认是 Activity 的 android.R.id.content）中，
 * 约 2 秒后移除。记住当前的根布局、文字和是否仍在显示，以便之后打开的弹窗把同一条提示再显示在自己上面。
 */
public class ToastManager {

    private static final long SHOW_TIME = 2000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single instance so that removeCallbacks can cancel the hide posted by the previous
     * show.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideToast();
        }
    };

    private FrameLayout mCurrentRootView;
    private TextView mToastView;
    private String mContent;
    private boolean isToastShowing = false;

    private ToastManager() {

    }

    public static ToastManager getInstance() {
        return ToastManagerHolder.INSTANCE;
    }

    private static class ToastManagerHolder {
        private static final ToastManager INSTANCE = new ToastManager();
    }

    /**
     * 在 Activity 的内容布局中显示提示
     */
    public void showToast(Activity activity, String content) {
        // The cast throws ClassCastException if the content view is not a FrameLayout.
        showToast((FrameLayout) activity.findViewById(android.R.id.content), content);
    }

    /**
     * 在指定的布局中显示提示，正在显示的提示先被移除
     */
    public void showToast(FrameLayout rootView, String content) {
        // Without this, the earlier hide timer would fire on the new toast and cut it short.
        hideToast();
        mCurrentRootView = rootView;
        mContent = content;

        TextView toastView = new TextView(rootView.getContext());
        int padding = Utils.dp2px(rootView.getContext(), 12);
        // Vertical padding is half the horizontal padding; 25 px becomes 12 by integer division.
        toastView.setPadding(padding, padding / 2, padding, padding / 2);
        // ARGB: an alpha of CC is 204/255, so the background is about 80% opaque black.
        toastView.setBackgroundColor(Color.parseColor("#CC000000"));
        toastView.setTextColor(Color.WHITE);
        toastView.setGravity(Gravity.CENTER);
        toastView.setText(content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        rootView.addView(toastView, params);

        mToastView = toastView;
        isToastShowing = true;
        mHandler.postDelayed(mHideRunnable, SHOW_TIME);
    }

    private void hideToast() {
        mHandler.removeCallbacks(mHideRunnable);
        // The parent check lets repeat calls and already-detached views pass without error.
        if (mToastView != null && mToastView.getParent() != null) {
            ((ViewGroup) mToastView.getParent()).removeView(mToastView);
        }
        mToastView = null;
        isToastShowing = false;
    }

    public boolean isToastShowing() {
        return isToastShowing;
    }

    public View getCurrentRootView() {
        return mCurrentRootView;
    }

    public String getContent() {
        return mContent;
    }
}
