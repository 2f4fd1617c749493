/*
 * Holds one shared instance that tracks the login, pay and loading dialogs shown over the activity
 * held by SdkManager, and builds the confirm-style dialogs for logout, game exit, abandoning a QR
 * payment and the privacy agreement. The login and pay show methods return early while their field
 * is non-null, so a field must be cleared through its setter before another dialog of that kind
 * can be created. The loading dialog field is cleared by the dismissSupremeDialog methods instead.
 * Button clicks either report results through SdkManager.callBackRunOnUiThread with a numeric
 * code, or forward to listeners supplied by the caller.
 */
package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ViewChangeListener;
import com.fenletix.supremesdk.view.activity.BaseDialogView;
import com.fenletix.supremesdk.view.activity.SupremeLoginDialog;
import com.fenletix.supremesdk.view.activity.SupremePayDialog;
import com.fenletix.supremesdk.view.widget.ExitDialog;
import com.fenletix.supremesdk.view.widget.LinkMovementMethodOverride;
import com.fenletix.supremesdk.view.widget.LoadingDialog;
import com.fenletix.supremesdk.view.widget.PrivacyNewDialog;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;
import com.fenletix.supremesdk.view.widget.SupremeLoadingDialog;

/**
 * dialog 管理类
 */
public class DialogManager {
    /**
     * Built lazily from the activity current at the first getLayoutInflater call and then reused;
     * it only changes again through setLayoutInflater.
     */
    private LayoutInflater mLayoutInflater;

    @Deprecated
    private LoadingDialog mLoadingDialog;
    private SupremePayDialog mSupremePayDialog;
    private SupremeLoginDialog mSupremeLoginDialog;
    private SupremeLoadingDialog mSupremeLoadingDialog;

    private DialogManager() {

    }

    /**
     * The holder class is initialised on first access and class initialisation runs once, so every
     * call returns the same DialogManager.
     */
    public static DialogManager getInstance() {
        return DialogManagerHolder.INSTANCE;
    }

    @Deprecated
    public LoadingDialog getLoadingDialog() {
        return mLoadingDialog;
    }

    public SupremeLoadingDialog getSupremeLoadingDialog() {
        return mSupremeLoadingDialog;
    }

    public void setSupremeLoadingDialog(SupremeLoadingDialog supremeLoadingDialog) {
        mSupremeLoadingDialog = supremeLoadingDialog;
    }

    private static class DialogManagerHolder {
        private static final DialogManager INSTANCE = new DialogManager();
    }

    public LayoutInflater getLayoutInflater() {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(getActivity());
        }
        return mLayoutInflater;
    }

    /**
     * Instantiates the named class through its no-argument constructor, so the class must have an
     * accessible one and extend BaseDialogView, or the cast throws ClassCastException; a missing
     * class is rethrown unchecked, while access and instantiation errors are only logged.
     */
    public BaseDialogView createView(String classPath, ViewChangeListener changeListener) {
        BaseDialogView view = null;
        try {
            Class<?> cls = Class.forName(classPath);
            view = (BaseDialogView) cls.newInstance();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            Logger.showLogD("view create IllegalAccessException");
        } catch (InstantiationException e) {
            Logger.showLogD("view create InstantiationException");
        }
        view.setListener(changeListener);
        return view;
    }

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.mLayoutInflater = layoutInflater;
    }

    /**
     * Not cached: every call reads SdkManager again, so callers always see the activity currently
     * registered there.
     */
    public Activity getActivity() {
        return SdkManager.getInstance().getActivity();
    }

    /**
     * The guard tests whether a dialog object is stored, not whether it is visible, so a dismissed
     * but still stored dialog also blocks a new one.
     */
    public void showSupremeLoginDialog() {
        if (mSupremeLoginDialog != null) {
            Logger.showLogD("dialog is showing");
            return;
        }
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            // With no usable activity, code 1001 is reported to the game instead of showing
            // anything.
            SdkManager.getInstance().callBackRunOnUiThread(1001, "登录界面异常");
        } else {
            mSupremeLoginDialog = new SupremeLoginDialog(getActivity());
            mSupremeLoginDialog.show();
        }
    }

    public void showSupremePayDialog() {
        if (mSupremePayDialog != null) {
            Logger.showLogD("dialog is showing");
            return;
        }
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            // Same guard as the login dialog, reporting code 2001 when the activity is null,
            // finishing or destroyed.
            SdkManager.getInstance().callBackRunOnUiThread(2001, "支付界面异常");
        } else {
            mSupremePayDialog = new SupremePayDialog(getActivity());
            mSupremePayDialog.show();
        }
    }

    public SupremePayDialog getSupremePayDialog() {
        return mSupremePayDialog;
    }

    public SupremeLoginDialog getSupremeLoginDialog() {
        return mSupremeLoginDialog;
    }

    /**
     * Only hides the dialog; mSupremeLoginDialog stays set, so showSupremeLoginDialog keeps
     * returning early until setSupremeLoginDialog(null) is called.
     */
    public void disMissSupremeLoginDialog() {
        if (getSupremeLoginDialog() != null && getSupremeLoginDialog().isShowing()) {
            getSupremeLoginDialog().dismiss();
        }
    }

    public void disMissSupremePayDialog() {
        if (getSupremePayDialog() != null && getSupremePayDialog().isShowing()) {
            getSupremePayDialog().dismiss();
        }
    }

    public void setSupremeLoginDialog(SupremeLoginDialog mSupremeLoginDialog) {
        this.mSupremeLoginDialog = mSupremeLoginDialog;
    }

    public void setSupremePayDialog(SupremePayDialog mSupremePayDialog) {
        this.mSupremePayDialog = mSupremePayDialog;
    }

    @Deprecated
    public void setLoadingDialog(LoadingDialog loadingDialog) {
        mLoadingDialog = loadingDialog;
    }

    @Deprecated
    public void showDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        // The loading dialog is created once from the passed activity and reused on later calls.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(activity);
        }
        if (!mLoadingDialog.isShowing()) {
            Activity activityContext = (Activity) mLoadingDialog.getActivityContext();
            // If the activity it was built on has gone, it is rebuilt on SdkManager's current
            // activity, not on the activity argument.
            if (activityContext == null || activityContext.isDestroyed() ||
                    activityContext.isFinishing()) {
                mLoadingDialog = new LoadingDialog(SdkManager.getInstance().getActivity());
            }
            mLoadingDialog.show();
        }
    }

    @Deprecated
    public void showDialogTips() {
        if (mLoadingDialog != null) {
            mLoadingDialog.showTips();
        }
    }

    /**
     * 显示loading dialog
     * @param activity   activity对象
     * @param text       提示语
     * @param type   loading状态
     */
    public void showSupremeDialog (Activity activity, String text, int type) {
        if (activity == null) {
            return;
        }
        // The first call builds the dialog on the passed activity and shows it, then picks a
        // layout by type: 1 is one line with a mask, 2 is two lines, 3 is one line without a mask;
        // any other type shows the dialog with no layout chosen.
        if (mSupremeLoadingDialog == null) {
            mSupremeLoadingDialog = new SupremeLoadingDialog(activity);
            mSupremeLoadingDialog.show();
            if (type == 1) {
                mSupremeLoadingDialog.showLoginOneLineLoading(text, true);
            } else if (type == 2) {
                mSupremeLoadingDialog.showLoginTwoLinesLoading(text);
            } else if (type == 3) {
                mSupremeLoadingDialog.showLoadingOneLineWithoutMask(text);
            }
        } else if (!mSupremeLoadingDialog.isShowing()) {
            //判断上下文是否被销毁
            Activity activityContext = mSupremeLoadingDialog.getActivity();
            if (activityContext == null || activityContext.isDestroyed() || activityContext.isFinishing()) {
                // Replaces the field through the setter so the show and layout calls below act on
                // the new dialog built for SdkManager's current activity.
                setSupremeLoadingDialog(new SupremeLoadingDialog(SdkManager.getInstance().getActivity()));
            }
            mSupremeLoadingDialog.show();
            if (type == 1) {
                mSupremeLoadingDialog.showLoginOneLineLoading(text, true);
            } else if (type == 2) {
                mSupremeLoadingDialog.showLoginTwoLinesLoading(text);
            } else if (type == 3) {
                mSupremeLoadingDialog.showLoadingOneLineWithoutMask(text);
            }
        }
    }

    public void changeSupremeDialog (String text) {
        // Does nothing when no loading dialog exists, so it must follow showSupremeDialog.
        if (mSupremeLoadingDialog != null) {
            mSupremeLoadingDialog.showLoadingThirdLoginSupremeLoginState(text);
        }
    }

    public void dismissSupremeDialog() {
        if (mSupremeLoadingDialog != null && mSupremeLoadingDialog.isShowing()) {
            mSupremeLoadingDialog.dismiss();
        }
        // Clearing the field makes the next showSupremeDialog build a fresh dialog on the activity
        // it is given.
        setSupremeLoadingDialog(null);
    }

    /**
     * 销毁loading弹框，同时销毁登录框
     */
    public void dismissSupremeDialogWithCloseLoginDialog() {
        if (mSupremeLoadingDialog != null && mSupremeLoadingDialog.isShowing()) {
            mSupremeLoadingDialog.dismiss();
        }
        if (mSupremeLoginDialog != null && mSupremeLoginDialog.isShowing()) {
            mSupremeLoginDialog.dismiss();
        }
        // Only the loading field is cleared; the login dialog is hidden but stays stored.
        setSupremeLoadingDialog(null);
    }

    @Deprecated
    public void dismiss() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            // Dialog.cancel also runs any cancel listener before dismissing, unlike the plain
            // dismiss used elsewhere.
            mLoadingDialog.cancel();
        }
        setLoadingDialog(null);
    }

    /**销毁loading弹框，同时销毁登录框*/
    @Deprecated
    public void dismissLoadingWithCloseLoginDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (mSupremeLoginDialog != null && mSupremeLoginDialog.isShowing()) {
            mSupremeLoginDialog.dismiss();
        }
        setLoadingDialog(null);
    }

    /**创建退出账号dialog*/
    public void createLogoutDialog(Activity activity) {
        // The dialog is shown before its texts are set, and the window-shown event is reported
        // right after showing.
        ExitDialog dialog = new ExitDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SdkManager.getInstance().sendAccountEvent("event_login_account_switch_reconfirm_window_show", "0", "");
        dialog.getContentText().setText(ResUtils.getString(activity, "switch_account_dialog_text"));
        SupremeCustomButton leftButton = dialog.getLeftButton();
        leftButton.setText(ResUtils.getString(activity, "switch_account_dialog_cancel_button_text"));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*取消*/
                SdkManager.getInstance().sendAccountEvent("event_login_account_switch_reconfirm_window_cancel_click", "0", "");
                dialog.dismiss();
            }
        });
        SupremeCustomButton rightButton = dialog.getRightButton();
        rightButton.setText(ResUtils.getString(activity, "switch_account_dialog_sure_button_text"));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ///确定
                SdkManager.getInstance().sendAccountEvent("event_login_account_switch_reconfirm_window_confirm_click", "0", "");
                // On confirm, the login model is cleared and the logged-in flag reset before the
                // dialog closes, so code 1003 reaches the game only after the SDK state already
                // reads as logged out.
                SdkManager.getInstance().setLoginModel(null);
                SdkManager.getInstance().getViewManager().setLogoutCall(true);
                SdkManager.getInstance().setLogin(false);
                dialog.dismiss();
                SdkManager.getInstance().callBackRunOnUiThread(1003, "logout");
            }
        });
    }

    /**创建退出游戏dialog*/
    public void createExitGameDialog(Activity activity) {
        // No texts are set here, so the dialog keeps the default texts of its layout; the left
        // button exits with code 1004 and the right one only closes.
        ExitDialog dialog = new ExitDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SupremeCustomButton leftButton = dialog.getLeftButton();
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*退出*/
                dialog.dismiss();
                /*这里需要发送退出应用事件*/
                SdkManager.getInstance().callBackRunOnUiThread(1004, "exit game");
            }
        });
        SupremeCustomButton rightButton = dialog.getRightButton();
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*继续游戏*/
                dialog.dismiss();
            }
        });
    }

    /**创建二维码支付对话框*/
    public void createQRCodePayDialog(Activity activity, final View.OnClickListener sureClick, final View.OnClickListener cancelClick) {
        ExitDialog dialog = new ExitDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Here the left button means leaving the payment and calls sureClick, while the right
        // button continues paying and calls cancelClick. Each listener must be non-null because it
        // is called without a check.
        dialog.getContentText().setText("是否放弃本次支付？");
        SupremeCustomButton leftButton = dialog.getLeftButton();
        leftButton.setText("狠心离开");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*狠心离开*/
                dialog.dismiss();
                sureClick.onClick(v);
            }
        });
        SupremeCustomButton rightButton = dialog.getRightButton();
        rightButton.setText("继续支付");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*取消*/
                dialog.dismiss();
                cancelClick.onClick(v);
            }
        });
    }

    /**
     * 用户协议和隐私 Dialog
     */
    public void createPrivacyNewDialog(Activity activity, SpannableStringBuilder builder, final View.OnClickListener closeClick, final View.OnClickListener sureClick) {
        PrivacyNewDialog dialog = new PrivacyNewDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final TextView contentTextView = dialog.getContentText();
        contentTextView.setBackgroundResource(android.R.color.transparent);
        contentTextView.setText(builder);
        // LinkMovementMethod makes the clickable spans in the builder respond to taps.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // This listener is never removed, so it runs on every layout pass and sets a new touch
        // handler each time the text spans more than one line.
        contentTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (contentTextView != null && contentTextView.getLineCount() > 1) {
                    contentTextView.setOnTouchListener(new LinkMovementMethodOverride());
                }
            }
        });
        // Also set at once, so links respond before the first layout pass finishes.
        contentTextView.setOnTouchListener(new LinkMovementMethodOverride());
        dialog.getCenterButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*确认*/
                dialog.dismiss();
                sureClick.onClick(v);

            }
        });

        // Closing through the close area dismisses the dialog and then calls closeClick. Like
        // sureClick, it must be non-null.
        dialog.getCloseRl().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeClick.onClick(v);
            }
        });
    }
}
