/*
 * Full-screen translucent dialog that acts as a small page navigator. showPage finds or creates a
 * page by class name, passes it data, and inflates and initializes it only once. It then pushes
 * the current page on the back stack unless told not to. switchTo swaps the container's content,
 * destroying the outgoing page and opening the new one. goBack pops the stack or dismisses the
 * dialog. Dismissing unregisters the activity callbacks, destroys the current page and lets the
 * subclass clear its stored reference.
 */
package com.fenletix.supremesdk.view.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ViewChangeListener;
import com.fenletix.supremesdk.manager.DialogManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * 承载页面（BaseDialogView）的全屏弹窗。页面按类名创建并复用，切换时放进同一个 FrameLayout 容器；
 * 离开的页面压入返回栈，返回时回到栈顶页面，栈为空时关闭弹窗。
 * 当前页面的 presenter 收到宿主 Activity 的生命周期（start/resume/pause/stop/destroy）。
 */
abstract class BaseHostDialog extends Dialog implements ViewChangeListener {
    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Pages are cached for the dialog's lifetime, so a revisited page keeps its views, presenter
     * and field values.
     */
    private final Map<String, BaseDialogView> mPages = new HashMap<>();
    private final Deque<BaseDialogView> mBackStack = new ArrayDeque<>();
    private FrameLayout mContainer;
    private BaseDialogView mCurrentPage;

    /**
     * Registered in onCreate after the first page is shown, so mCurrentPage is already set when
     * any callback fires; only events for this dialog's own activity are forwarded.
     */
    private final Application.ActivityLifecycleCallbacks mActivityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity == mActivity) {
                mCurrentPage.getPresenter().onStart();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == mActivity) {
                mCurrentPage.getPresenter().onResume();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == mActivity) {
                mCurrentPage.getPresenter().onPause();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity == mActivity) {
                mCurrentPage.getPresenter().onStop();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == mActivity) {
                mCurrentPage.getPresenter().onDestroy();
            }
        }
    };

    BaseHostDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mActivity = activity;
        // 页面自己调用 onDestroy 后再关闭弹窗时（如绑定手机页的返回），这里不会再销毁一次：关闭回调在 dismiss 之后才执行
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Unregistering here keeps lifecycle events from reaching the pages of a closed
                // dialog.
                mActivity.getApplication().unregisterActivityLifecycleCallbacks(mActivityCallbacks);
                destroyPage(mCurrentPage);
            }
        });
    }

    /**
     * 第一个显示的页面的类名
     */
    abstract String getFirstPageName();

    /**
     * 传给第一个页面的数据
     */
    Map<String, String> getFirstPageData() {
        return new HashMap<>();
    }

    /**
     * 弹窗关闭时清除管理类中保存的本弹窗，之后才能再打开新的弹窗
     */
    abstract void clearDialogField();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayoutId(mActivity, "supreme_dialog_host_layout"));
        mContainer = findViewById(ResUtils.getId(mActivity, "supreme_dialog_host_container"));
        showPage(getFirstPageName(), false, getFirstPageData());
        mActivity.getApplication().registerActivityLifecycleCallbacks(mActivityCallbacks);
    }

    /**
     * 页面切换可能来自网络回调，也可能发生在页面 init 中，所以放到主线程消息中执行；弹窗关闭后不再切换
     */
    @Override
    public void goToNextPage(final String viewClassName, final boolean skipBackStack, final Map<String, String> data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    showPage(viewClassName, skipBackStack, data);
                }
            }
        });
    }

    /**
     * skipBackStack 为 true 时当前页面不进入返回栈（例如历史账号全部删除后离开历史账号页）
     */
    private void showPage(String className, boolean skipBackStack, Map<String, String> data) {
        BaseDialogView page = mPages.get(className);
        // A new page is put in mPages before init, so a goToNextPage posted from its init finds
        // this same instance rather than creating another.
        boolean isNew = page == null;
        if (isNew) {
            page = DialogManager.getInstance().createView(className, this);
            page.mHost = this;
            mPages.put(className, page);
        }
        page.sendData(data);
        if (isNew) {
            page.init(LayoutInflater.from(mActivity).inflate(page.getLayoutId(), mContainer, false));
        }
        // Example: on page A, showing B pushes A. Showing A again from B pushes B, and switchTo
        // then removes A from the stack. Only B is left, so back returns to B.
        if (mCurrentPage != null && !skipBackStack) {
            mBackStack.push(mCurrentPage);
        }
        switchTo(page);
    }

    void goBack() {
        if (mBackStack.isEmpty()) {
            dismiss();
        } else {
            switchTo(mBackStack.pop());
        }
    }

    private void switchTo(BaseDialogView page) {
        if (mCurrentPage != null) {
            // The outgoing page is destroyed on every switch, even when it stays on the back
            // stack; returning to it calls only openView, not init.
            mContainer.removeView(mCurrentPage.getRootView());
            destroyPage(mCurrentPage);
        }
        // 同一个页面只在栈中出现一次，也不会同时是当前页面
        mBackStack.remove(page);
        mCurrentPage = page;
        // 放在最底层，容器中正在显示的提示仍在页面上面
        mContainer.addView(page.getRootView(), 0);
        // Cleared before openView so the page counts as live again and is destroyed when it is
        // next left.
        page.isDestroyed = false;
        // Evaluated after the stack is updated, so the first page, and any page reached with an
        // empty stack, hides its back button.
        page.setShowBackImage(!mBackStack.isEmpty());
        page.openView();
    }

    private void destroyPage(BaseDialogView page) {
        // Skips pages that already ran onDestroy themselves, so each showing gets at most one
        // onDestroy.
        if (!page.isDestroyed) {
            page.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        mCurrentPage.backPress();
    }

    /**
     * 管理类中的字段立即清除，关闭后马上就能打开新的弹窗
     */
    @Override
    public void dismiss() {
        super.dismiss();
        clearDialogField();
    }
}
