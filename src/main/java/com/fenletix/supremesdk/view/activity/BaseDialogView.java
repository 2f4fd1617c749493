/*
 * Base for every page shown inside a host dialog. It keeps the root view, creates the presenter in
 * init, and gives pages shared helpers for loading dialogs, in-dialog toasts, input backgrounds
 * and larger touch targets. Both loading and the activity come from DialogManager, so a page never
 * holds its own Activity. Subclasses supply the layout, the presenter and the child view setup.
 * The host drives sendData, init, openView and onDestroy, and backPress hands navigation back to
 * the host.
 */
package com.fenletix.supremesdk.view.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.BaseView;
import com.fenletix.supremesdk.listener.ViewChangeListener;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.ToastManager;
import com.fenletix.supremesdk.presenter.BasePresenter;

import java.util.Map;

/**
 * 弹窗中的一个页面（不是 android View）。宿主弹窗用 DialogManager.createView 按类名创建它，
 * 然后依次调用 sendData、inflate getLayoutId()、init(root)，把 root 放进自己的 FrameLayout 后调用 openView。
 * 页面会被复用：再次显示时只调用 sendData 和 openView；离开页面或关闭弹窗时调用 onDestroy。
 */
public abstract class BaseDialogView<V extends BaseView, P extends BasePresenter<V>> implements BaseView {
    /**
     * Null until a subclass's createPresenter sets it; login pages use mNPresenter instead.
     */
    protected P mPresenter;
    /**
     * Page-change target; the login pages route every page switch through it.
     */
    protected ViewChangeListener mListener;
    /**
     * 宿主弹窗，创建页面后由宿主设置
     */
    BaseHostDialog mHost;
    /**
     * onDestroy 之后为 true，宿主再次显示页面时清除；宿主据此不重复销毁页面自己已经销毁的情况
     */
    boolean isDestroyed = false;
    private View mRootView;
    private boolean mShowBackImage = false;

    public void setListener(ViewChangeListener listener) {
        mListener = listener;
    }

    /**
     * 先创建并初始化 presenter，再找子控件，子控件的初始化可能用到 presenter 的数据
     */
    public void init(View root) {
        // Stored first so that getRootView already works inside initChildView.
        mRootView = root;
        createPresenter();
        getPresenter().init(getActivity());
        initChildView(root);
    }

    /**
     * 本页面的 presenter；登录页面的 presenter 在 mNPresenter 中，由 BaseLoginDialogView 覆盖
     */
    P getPresenter() {
        return mPresenter;
    }

    abstract void createPresenter();

    abstract void initChildView(View view);

    public abstract int getLayoutId();

    /**
     * 每次显示页面时调用
     */
    public abstract void openView();

    /**
     * 显示页面前由宿主调用，带上一个页面传来的数据
     */
    public void sendData(Map<String, String> data) {
    }

    /**
     * 回到上一个页面，没有上一个页面时关闭弹窗
     */
    public void backPress() {
        // Needs mHost, which the host sets right after creating the page.
        mHost.goBack();
    }

    /**
     * 宿主在每次显示页面前设置：是否有可以返回的上一个页面
     */
    public void setShowBackImage(boolean display) {
        mShowBackImage = display;
    }

    protected boolean showBackImage() {
        return mShowBackImage;
    }

    public void onDestroy() {
        isDestroyed = true;
    }

    public Activity getActivity() {
        return DialogManager.getInstance().getActivity();
    }

    public View getRootView() {
        return mRootView;
    }

    @Override
    public void startLoading() {
        // Same loading dialog as startLoadingWitchContent, with empty text and type 1.
        DialogManager.getInstance().showSupremeDialog(getActivity(), "", 1);
    }

    @Override
    public void startLoadingWitchContent(String content, int type) {
        DialogManager.getInstance().showSupremeDialog(getActivity(), content, type);
    }

    @Override
    public void endLoading() {
        DialogManager.getInstance().dismissSupremeDialog();
    }

    /**
     * 提示显示在页面所在的弹窗容器中，显示在 Activity 上会被弹窗盖住
     */
    @Override
    public void showToast(String msg) {
        // Relies on the page being attached, so that its parent is the host's FrameLayout
        // container.
        ToastManager.getInstance().showToast((FrameLayout) getRootView().getParent(), msg);
    }

    /**
     * 输入框背景：出错时为错误背景，否则为普通背景
     */
    protected void changeEditBackground(View view, boolean isError) {
        changeViewBackground(view, isError ? "supreme_all_edit_error_bg" : "supreme_all_edit_normal_bg");
    }

    protected void changeViewBackground(View view, String drawableName) {
        view.setBackground(ResUtils.getDrawable(getActivity(), drawableName));
    }

    /**
     * 输入框获得焦点时 bgView 显示焦点背景，失去焦点时恢复普通背景
     */
    protected void checkEditFocusStateAndChangeBg(EditText editText, final View bgView) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                changeViewBackground(bgView, hasFocus ? "supreme_all_edit_focus_bg" : "supreme_all_edit_normal_bg");
            }
        });
    }

    /**
     * 把 view 的触摸区域向四周扩大 size dp（交给父布局的 TouchDelegate），在父布局完成布局后设置
     */
    protected void increaseClickableArea(final View view, final int size) {
        final View parent = (View) view.getParent();
        // Posting defers the measurement until after layout, since before that getHitRect has no
        // real bounds. For example, size 10 at density 2 widens each side by 20 px.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                int px = Utils.dp2px(getActivity(), size);
                rect.inset(-px, -px);
                // A parent holds only one TouchDelegate, so a later call on a sibling view
                // replaces this one.
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
