/*
 * Holds the state shared by the SDK's page presenters: the view, the activity, a base parameter
 * map and two busy flags. It also turns login and payment result codes into view updates and
 * global callbacks. init must run before subclasses build requests, since it creates mBaseMap with
 * the app and channel ids that they copy into each request map, and it sets up the WeChat API when
 * an app id is configured. Subclasses set isLogging before sending a request and loginCallBack
 * clears it again, as payCallBack does for isPay. The lifecycle hooks are empty so that subclasses
 * override only the ones they need.
 */
package com.fenletix.supremesdk.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.NotchUtil;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.ScreenUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.ActivityCallBack;
import com.fenletix.supremesdk.listener.BaseView;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.third.SdkWechatManager;
import com.fenletix.supremesdk.view.activity.PayDialogView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePresenter<T extends BaseView> implements ActivityCallBack {
    protected T mView;
    protected Activity mActivity;
    public Map<String, String> mBaseMap;
    /**
     * Busy flag for login-style requests; while it is true, subclasses show the fast-click toast
     * instead of sending another request.
     */
    public boolean isLogging = false;
    /**
     * Cleared at the start of payCallBack.
     */
    public boolean isPay = false;
    /**
     * Stays null when no WeChat app id is configured.
     */
    protected IWXAPI mWechatApi;

    public BasePresenter(T view) {
        this.mView = view;
    }

    /**
     * 初始化参数
     */
    public void init(Activity activity) {
        this.mActivity = activity;
        this.mBaseMap = new HashMap<>();
        // The WeChat API is created and registered only for a non-empty app id; otherwise
        // mWechatApi keeps its previous value, which is null on a first call.
        if (!SdkManager.getInstance().getConfig().getWechatAppId().isEmpty()) {
            mWechatApi = WXAPIFactory.createWXAPI(activity, SdkManager.getInstance().getConfig().getWechatAppId(), true);
            mWechatApi.registerApp(SdkManager.getInstance().getConfig().getWechatAppId());
        } else {
            Logger.showLogI("check supreme wechat login no appid");
        }

        // Shares the registered API with the WeChat manager singleton.
        if (mWechatApi != null) {
            SdkWechatManager.getInstance().setWechatApi(mWechatApi);
        } else {
            Logger.showLogI("check supreme wechat no init");
        }

        // Subclasses copy this map first and then add their own keys, so a later key with the same
        // name replaces these values.
        mBaseMap.put("appId", SdkManager.getInstance().getConfig().getAppId());
        mBaseMap.put("channelId", SdkManager.getInstance().getConfig().getChannelId());
    }


    /**
     * Falls back to the SDK manager's activity when init has not yet stored one.
     */
    public Activity getActivity() {
        if (mActivity != null) {
            return mActivity;
        } else {
            return SdkManager.getInstance().getActivity();
        }
    }

    /**
     * 登陆接口的回调结果
     *
     * @param ret 结果码
     * @param msg 结果描述
     */
    public void loginCallBack(int ret, String msg) {
        // The busy flag is cleared before the branches, so it is reset even when no global
        // callback is set.
        isLogging = false;
        // Without a global callback nothing else happens: loading is not ended and no toast is
        // shown.
        if (SdkManager.getInstance().getGlobalCallBack() != null) {
            // 1000 is success: the login is saved locally, reported and shown, and then the login
            // caches are cleared through clearWithKeepShanYan.
            if (ret == 1000) {
                SdkActionDelegate.saveLoginDataToLocal();
                SdkManager.getInstance().callBackRunOnUiThread(ret, msg);
                SdkManager.getInstance().showLoginResult();
                SdkManager.getInstance().getLoginCachesModel().clearWithKeepShanYan();
            }
            else if (ret == 3000 || ret == 3001) {
                mView.endLoading();
                SdkManager.getInstance().showToast(getActivity(), msg);
                DialogManager.getInstance().disMissSupremeLoginDialog();
                SdkManager.getInstance().callBackRunOnUiThread(ret, msg);
            } else if (ret == 1001) {
                mView.endLoading();
                mView.showToast(msg);
            } else {
                mView.endLoading();
                SdkManager.getInstance().callBackRunOnUiThread(ret, msg);
                mView.showToast(msg);
                SdkManager.getInstance().getLoginCachesModel().clearWithKeepShanYan();
            }
        } else {
            Logger.showLogI("not set login callback ");
        }

    }

    /**
     * 支付接口的回调结果
     *
     * @param ret 结果码
     * @param msg 结果描述
     */
    protected void payCallBack(int ret, String msg) {
        isPay = false;
        if (SdkManager.getInstance().getGlobalCallBack() != null) {
            // The view work is posted to the UI thread; runOnUiThread runs it at once if the
            // caller is already on that thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mView.endLoading();
                    // Only a PayDialogView gets result handling; any other view just has its
                    // loading ended.
                    if (mView instanceof PayDialogView) {
                        PayDialogView payDialogView = (PayDialogView) mView;
                        if (ret == 2000) {
                            payDialogView.success();
                            SdkManager.getInstance().callBackRunOnUiThread(ret, msg);
                        } else if (ret == 2002) {
                            SdkManager.getInstance().showToast(getActivity(), msg);
                            payDialogView.cancel();
                        } else {
                            mView.showToast(msg);
                            payDialogView.failed();
                            SdkManager.getInstance().callBackRunOnUiThread(ret, msg);
                        }
                    }
                }
            });

        } else {
            Logger.showLogE("not set pay callback ");
        }

    }

    /**
     * Slides parent in from past the right or bottom screen edge while fading it from 0 to 1 over
     * 500 ms. For example, with a 1080 px screen width, a 600 px wide view and an end offset of 0,
     * the start offset is 1680, and at an animated value of 0.5 the translation is 1680 + (0 -
     * 1680) * 0.5 = 840.
     */
    public void showViewWithAnimate(View parent, boolean isHorizontal) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        parent.setVisibility(View.VISIBLE);

        if (isHorizontal == true) {
            parent.setTranslationX(screenWidth + parent.getWidth());
        } else {
            parent.setTranslationY(screenHeight + parent.getHeight());
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            // The start offset is recomputed on each frame from the view's current size instead of
            // being captured once.
            float startOffset = isHorizontal ? screenWidth + parent.getWidth() : screenHeight + parent.getHeight();
            float endOffset = Utils.dp2px(parent.getContext(), 0);
            float offset = startOffset + (endOffset - startOffset) * alpha;
            if (isHorizontal == true) {
                parent.setTranslationX(offset);
            } else {
                parent.setTranslationY(offset);
            }
            parent.setAlpha(alpha);
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // On end, the vertical translation is reset and alpha is set to 1.
                parent.setTranslationY(Utils.dp2px(parent.getContext(), 0));
                parent.setAlpha(1.0f);
            }
        });
        animator.start();
    }

    /**
     * Below API 23 the status bar height is always returned, whatever the screen shape.
     */
    public int getPageOffSetValue() {
        int statusBarHeight = ScreenUtils.getInstance().getStatusBarHeight();
        //刘海屏设备返回状态栏高度，非刘海屏返回0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getRootWindowInsets exists only from API 23, and the version check above guards
            // that.
            boolean isNotchScreen = NotchUtil.IsNotchScreen(SdkManager.getInstance().getActivity(), SdkManager.getInstance().getActivity().getWindow().getDecorView().getRootWindowInsets());
            Logger.showLogD("当前设备是否为刘海屏或者打孔屏：" + isNotchScreen);
            if (isNotchScreen) {
                return statusBarHeight;
            } else {
                return 0;
            }
        } else {
            return statusBarHeight;
        }
    }

    /**
     * Shown when a request is already in flight and isLogging is still set.
     */
    protected void showFastClick() {
        // 提示请稍后重试
        mView.showToast(ResUtils.getString(getActivity(), "fast_click_tips"));
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
