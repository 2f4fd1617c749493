/*
 * Shows a sign-in screen for accounts saved on the device. The first entry of the presenter's
 * history list is preselected, its icon and name are shown, and the password box is filled with a
 * preset string, so the login button calls autoLogin until the user edits the password and then
 * calls accountLogin. A popup under the account row lets the user pick another saved account,
 * which is moved to the front of the list, or delete one after a confirmation dialog. The text
 * watcher, the eye button and refreshAccountAndPassword share the fields isPasswordChange,
 * mCurrentPassword and isOpen, and each path that selects an account resets them. Navigation sets
 * the ViewManager view type and then calls mListener.goToNextPage with that type's class name.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gs.sdk.FENLETIX;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.HistoryView;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ToastManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.presenter.HistoryPresenter;
import com.fenletix.supremesdk.view.adapter.HistoryExpendListAdapter;
import com.fenletix.supremesdk.view.widget.HistoryDialog;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * initChildView and openView read element 0 of the presenter's model list without a size check, so
 * they need at least one saved account.
 */
public class HistoryDialogView extends BaseLoginDialogView<HistoryView, HistoryPresenter> implements HistoryView {
    /**
     * Degrees the dropdown arrow turns to while the popup is open; the account row click treats a
     * rotation of 0 as "closed".
     */
    private static final int ROTATION_ANGLE = 180;
    private RelativeLayout mAccountParentRl;
    private TextView mAccountText;
    private TextView mLoginOthersText;
    private ImageView mAccountImage;
    private ImageView mExpendListImage;
    private SupremeCustomButton mLoginButton;
    private RelativeLayout mPasswordParent;
    private EditText mPasswrodEdittext;
    private ImageView mPasswordShowImage;
    private ListView mExpendList;
    private PopupWindow popupWindow;
    /**
     * True while the preset text has been neither masked by shortening nor cleared; the first
     * shortening of the text or the first eye click makes it false, and openView sets it back to
     * true.
     */
    private boolean isOpen = true;
    private HistoryExpendListAdapter spinnerAdapter;
    /**
     * Length reference for the text watcher: the preset string after a reset, empty after
     * clearing, and otherwise the longest text seen since then, because it is only updated when
     * the text grows.
     */
    private String mCurrentPassword;

    /**
     * 是否修改过密码（包括输入框真实输入密码和清空密码）
     */
    private boolean isPasswordChange;

    @Override
    public void init(View view) {
        // Each showing starts with the preset password counted as unedited, so the login button
        // will use autoLogin.
        isPasswordChange = false;
        mCurrentPassword = "79ed79";
        super.init(view);
        // Acts only when there are no saved accounts: the user is then sent to the phone-code page
        // or the account page, as ViewManager decides.
        initDataAndRefreshPage();
        /**
         * 重置被踢状态
         */
        SdkManager.getInstance().getViewManager().setLogoutCall(false);
        SdkManager.getInstance().setLogin(false);

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // When a toast is showing on the activity's content root, it is shown again in
                // this page's root parent once the page is attached.
                if (ToastManager.getInstance().isToastShowing() &&
                        ToastManager.getInstance().getCurrentRootView().getId() == android.R.id.content) {
                    ToastManager.getInstance().showToast((FrameLayout) getRootView().getParent(), ToastManager.getInstance().getContent());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    @Override
    public void openView() {
        SdkManager.getInstance().sendAccountEvent("event_login_history_window_show", "0", "");
        // Repeats the resets done in init, for when the page is shown again.
        isPasswordChange = false;
        isOpen = true;
        mCurrentPassword = "79ed79";
        SdkManager.getInstance().getViewManager().setLogoutCall(false);
        SdkManager.getInstance().setLogin(false);
        mPasswordShowImage.setVisibility(View.GONE);
        // Reloads the presenter's list, then overwrites the first account's stored password with
        // the preset string, so the field and the model hold the same text.
        mNPresenter.init(getActivity());
        mNPresenter.getModelList().get(0).setPassword(mCurrentPassword);
        List<HistoryAccountModel> priorityAccountModelFirst = mNPresenter.getModelList();
        refreshAccountAndPassword(priorityAccountModelFirst.get(0));
        mNPresenter.setModel(priorityAccountModelFirst.get(0));
        mExpendListImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_btn_history_account_pull_down_img"));
    }

    private void initDataAndRefreshPage() {
        if (mNPresenter.getModelList().isEmpty()) {
            if (SdkManager.getInstance().getViewManager().showPhoneCodePage()) {
                showPhoneCodePage();
            } else {
                showAccountPage();
            }
        }
    }

    @Override
    void initChildView(View view) {
        super.initChildView(view);
        mAccountParentRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_history_login_account_parent_rl"));
        mLoginOthersText = view.findViewById(ResUtils.getId(getActivity(), "supreme_history_login_others_text"));
        mLoginButton = view.findViewById(ResUtils.getId(getActivity(), "supreme_history_login_button"));
        mPasswordParent = view.findViewById(ResUtils.getId(getActivity(), "supreme_history_login_password_parent"));
        mPasswrodEdittext = view.findViewById(ResUtils.getId(getActivity(), "supreme_history_password_edittext"));
        mExpendListImage = view.findViewById(ResUtils.getId(getActivity(), "login_history_account_expend_icon"));
        mPasswordShowImage = view.findViewById(ResUtils.getId(getActivity(), "login_history_password_show_icon"));
        mPasswordShowImage.setVisibility(View.GONE);
        mExpendListImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_btn_history_account_pull_down_img"));
        mAccountImage = view.findViewById(ResUtils.getId(getActivity(), "login_history_account_icon"));
        mAccountText = view.findViewById(ResUtils.getId(getActivity(), "supreme_history_account_text"));
        mExpendListImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_btn_history_account_pull_down_img"));
        // Runs before the text watcher below is added, so filling the field here does not reach
        // the watcher; later calls to refreshAccountAndPassword do.
        refreshAccountAndPassword(mNPresenter.getModelList().get(0));
        mNPresenter.setModel(mNPresenter.getModelList().get(0));
        mLoginOthersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkManager.getInstance().sendAccountEvent("event_login_history_window_other_click", "0", "");
                SdkManager.getInstance().getViewManager().setViewType(ViewManager.VIEW_TYPE_LOGIN);
                String viewClassName = SdkManager.getInstance().getViewManager().getViewClassName();
                mListener.goToNextPage(viewClassName, false, new HashMap<>());
            }
        });
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPasswordChange becomes true only when the text grows past mCurrentPassword or
                // when the field is cleared through the eye button. The typed password is then
                // sent; otherwise autoLogin is used for the selected account.
                if (isPasswordChange) {
                    mNPresenter.accountLogin();
                } else {
                    mNPresenter.autoLogin(getActivity());
                }
            }
        });
        mAccountParentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation 0 means the popup is closed; any other value, including one in the
                // middle of the animation, closes it.
                if (mExpendListImage.getRotation() == 0) {
                    showHistoryDataView();
                } else {
                    popupWindowDismiss();
                }
            }
        });

        mPasswrodEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example with the 6-character preset in the field: deleting one character leaves
                // 5, which is non-empty and shorter. The first time this happens the field is
                // masked and isOpen becomes false, but isPasswordChange stays false. An empty text
                // matches neither branch.
                if (s.toString().length() != 0 && mCurrentPassword.length() > s.toString().length()) {
                    if (isOpen) {
                        mPasswordShowImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_eye_close_img"));
                        mPasswrodEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    isOpen = false;
                } else if (mCurrentPassword.length() < s.toString().length()) {
                    // 密码非空且密码修改过的或是用户在开始阶段输入了第一个字符时，显示可视密码入口
                    if (!s.toString().startsWith("79ed79")) {
                        mPasswordShowImage.setVisibility(View.VISIBLE);
                    }
                    // Example after clearing: mCurrentPassword is empty and typing "a" gives 1 >
                    // 0. The eye icon appears, the password counts as changed, and "a" becomes the
                    // new reference. Deleting back to "" or retyping to the same length changes
                    // neither value.
                    isPasswordChange = true;
                    mCurrentPassword = s.toString();
                }

                // Runs for each change, including empty text and programmatic setText calls, so
                // the selected model holds whatever the field shows.
                mNPresenter.getModel().setPassword(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPasswrodEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPasswordShowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click, while the preset is still shown, clears the field instead of
                // revealing it, so the next login uses accountLogin.
                if (isOpen) {
                    setPswdEmpty();
                    mPasswordShowImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_eye_close_img"));
                    mPasswrodEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isOpen = false;
                    return;
                }
                // After that, each click toggles between plain and masked display and switches the
                // icon to match.
                if (mPasswrodEdittext.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    mPasswordShowImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_eye_close_img"));
                    mPasswrodEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mPasswordShowImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_eye_open_img"));
                    mPasswrodEdittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                //光标放到文本结尾
                mPasswrodEdittext.setSelection(mPasswrodEdittext.getText().length());
            }
        });
    }

    @Override
    protected void showMoreLoginPage() {
        // Same path as the other-login text click. It passes false as goToNextPage's second
        // argument, unlike the path taken after the last account is deleted, which passes true.
        SdkManager.getInstance().sendAccountEvent("event_login_history_window_other_click", "0", "");
        SdkManager.getInstance().getViewManager().setViewType(ViewManager.VIEW_TYPE_LOGIN);
        String viewClassName = SdkManager.getInstance().getViewManager().getViewClassName();
        mListener.goToNextPage(viewClassName, false, new HashMap<>());
    }

    private void setPswdEmpty() {
        // mCurrentPassword is emptied before setText, so the watcher sees equal lengths on "" and
        // only updates the model's password to empty.
        isPasswordChange = true;
        mCurrentPassword = "";
        mPasswrodEdittext.setText("");
    }


    private void showHistoryDataView() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(ResUtils.getLayoutId(getActivity(), "supreme_history_account_list_layout"), null);
        // The popup takes the account row's width, so the row must already be laid out for the
        // width to be non-zero.
        int width = mAccountParentRl.getWidth();

        popupWindow = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With outside touch enabled and a background drawable set, a touch outside the popup
        // dismisses it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        Drawable drawable = ResUtils.getDrawable(getActivity(), "supreme_listview_bg_shape");
        popupWindow.setBackgroundDrawable(drawable);
        mExpendList = layout.findViewById(ResUtils.getId(getActivity(), "supreme_history_login_expend_list"));

        // 超过三个账号时限制列表高度
        if (mNPresenter.getModelList().size() > 3) {
            PackUtils.getInstance().getSDKParams().getString("screenOrientation", "sensorPortrait");
            // Fixes the list height to the supreme_sdk_dp_130 dimension, so from four accounts up
            // the rows scroll inside that height.
            ViewGroup.LayoutParams params = mExpendList.getLayoutParams();
            params.height = ResUtils.getDimenValue(getActivity(), "supreme_sdk_dp_130");
            mExpendList.setLayoutParams(params);
        }
        spinnerAdapter = new HistoryExpendListAdapter(getActivity(),
                mNPresenter.getModelList(), mNPresenter.getLoginTypeAndIcon());
        mExpendList.setAdapter(spinnerAdapter);
        spinnerAdapter.setItemDeleteListener(new ListItemChooseListener() {

            @Override
            public void choosePosition(int position) {
                // position indexes the presenter's list as it stands at the time of the click.
                showDeleteDialog(mNPresenter.getModelList().get(position));
            }
        });
        mExpendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closing first also rotates the arrow back, through the dismiss listener.
                popupWindowDismiss();
                SdkManager.getInstance().sendAccountEvent("event_login_history_account_click", "0", "");
                HistoryAccountModel item = mNPresenter.getModelList().get(position);
                mNPresenter.setModel(item);
                refreshAccountAndPassword(item);
                if (mNPresenter.getModelList().size() > 1) {
                    // Example: with [A, B, C] and C clicked at position 2, the list becomes [C, B,
                    // A]. The chosen account is then element 0, which openView and initChildView
                    // preselect.
                    Collections.swap(mNPresenter.getModelList(), 0, position);
                    spinnerAdapter.notifyDataSetChanged();
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mExpendListImage.animate().rotation(0).start();
                // Clearing the reference turns popupWindowDismiss into a no-op until the popup is
                // built again.
                popupWindow = null;
            }
        });
        mExpendListImage.animate().rotation(ROTATION_ANGLE).start();
        refreshPopupWindowLocation();
    }

    private void refreshPopupWindowLocation() {

        int[] location = new int[2];
        mAccountParentRl.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        // In multi-window mode on API 24 and up, the window may not start at the screen's top-left
        // corner, so coordinates within the window replace the screen coordinates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && FENLETIX.getInstance().getContext().isInMultiWindowMode()) {
            int[] windowLocation = new int[2];
            mAccountParentRl.getLocationInWindow(windowLocation);
            x = windowLocation[0];
            y = windowLocation[1];
        }

        // Example: a row at y = 300 that is 120 px tall, with 4 dp converting to 8 px, places the
        // popup's top at 428.
        popupWindow.showAtLocation(getRootView(), Gravity.NO_GRAVITY, x, y + mAccountParentRl.getHeight() + Utils.dp2px(getActivity(), 4));
    }

    private void popupWindowDismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Measures the first row without constraints. Needs the popup to have been shown once so that
     * spinnerAdapter exists, and needs at least one account.
     */
    public int getItemViewHeight() {
        ViewGroup cacheView = (ViewGroup) spinnerAdapter.getView(0, null, mExpendList);
        cacheView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return cacheView.getMeasuredHeight();
    }

    private void refreshAccountAndPassword(HistoryAccountModel item) {
        mNPresenter.setModel(item);
        // The icon name is looked up by the account's type in the presenter's map; if no drawable
        // is found, the previous icon stays.
        Drawable drawable = ResUtils.getDrawable(getActivity(), mNPresenter.getLoginTypeAndIcon().get(item.getType()));
        if (drawable != null) {
            mAccountImage.setBackground(drawable);
        }
        mAccountText.setText(item.mAccountName);
        // The password field goes back to the placeholder, so the chosen account logs in with its
        // session key until a new password is typed.
        isPasswordChange = false;
        mCurrentPassword = "79ed79";
        // mCurrentPassword is set before setText, so the watcher sees equal lengths and leaves
        // isPasswordChange false.
        mPasswrodEdittext.setText(mCurrentPassword);
        mPasswordShowImage.setVisibility(View.GONE);
        mExpendListImage.setBackgroundResource(ResUtils.getDrawableId(getActivity(),
                "supreme_btn_history_account_pull_down_img"));
    }

    private void showDeleteDialog(HistoryAccountModel deleteModel) {
        SdkManager.getInstance().sendAccountEvent("event_login_history_account_delete_window_show", "0", "");
        HistoryDialog dialog = new HistoryDialog(getActivity());
        // The dialog can only be closed with one of its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkManager.getInstance().sendAccountEvent("event_login_history_account_delete_window_cancel_click", "0", "");
                dialog.dismiss();
                // Cancel removes nothing; it only restores the arrow image.
                if (mNPresenter.getModel() != null) {
                    mExpendListImage.setBackground(ResUtils.getDrawable(getActivity(),
                            "supreme_btn_history_account_pull_down_img"));
                }
            }
        });
        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the watcher's length reference to the preset string.
                mCurrentPassword = "79ed79";
                SdkManager.getInstance().sendAccountEvent("event_login_history_account_delete_window_confirm_click", "0", "");
                // When the account being deleted is the selected one, the popup closes before the
                // delete.
                if (deleteModel.getSndaId().equals(mNPresenter.getModel().getSndaId())) {
                    popupWindowDismiss();
                }
                mNPresenter.deleteLocalAccountHistory(deleteModel);
                dialog.dismiss();
                // Deleting the selected account when it was the last one leaves nothing to show,
                // so the login page opens with true as goToNextPage's second argument and the
                // method returns.
                if (deleteModel.getSndaId().equals(mNPresenter.getModel().getSndaId()) &&
                        mNPresenter.getModelList().size() == 0) {
                    popupWindowDismiss();
                    SdkManager.getInstance().getViewManager().setViewType(ViewManager.VIEW_TYPE_LOGIN);
                    String viewClassName = SdkManager.getInstance().getViewManager().getViewClassName();
                    mListener.goToNextPage(viewClassName, true, new HashMap<>());
                    return;
                } else {
                    // If the deleted account was selected, the new first account is selected
                    // instead; deleting any other account keeps the current selection.
                    HistoryAccountModel item = mNPresenter.getModelList().get(0);
                    if (deleteModel.getSndaId().equals(mNPresenter.getModel().getSndaId())) {
                        refreshAccountAndPassword(item);
                    }
                    // With one account left the popup closes, since there is no other account to
                    // pick; with more accounts the list is only redrawn.
                    if (mNPresenter.getModelList().size() > 1) {
                        spinnerAdapter.notifyDataSetChanged();
                    } else {
                        popupWindowDismiss();
                        mExpendListImage.setBackgroundResource(ResUtils.getDrawableId(getActivity(),
                                "supreme_btn_history_account_pull_down_img"));
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the popup so it is not left on screen after the page is destroyed.
        popupWindowDismiss();
        SdkManager.getInstance().sendAccountEvent("event_login_history_window_shut", "0", "");
    }


    /**
     * Does nothing here; showBackImage returns false for this page.
     */
    @Override
    public void setShowBackImage(boolean display) {
    }

    /* 覆盖父类
     * 设置不显示返回按钮
     */
    @Override
    protected boolean showBackImage() {
        return false;
    }

    /**
     * 延迟跳转到登陆界面
     */
    @Override
    public void showLoginPage() {
        // Waits 1000 ms on the main thread, then switches to the login view type, closes the popup
        // and navigates.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().getViewManager().setViewType(ViewManager.VIEW_TYPE_LOGIN);
                String viewClassName = SdkManager.getInstance().getViewManager().getViewClassName();
                popupWindowDismiss();
                mListener.goToNextPage(viewClassName, false, new HashMap<>());
            }
        }, 1000);
    }

    @Override
    void createPresenter() {
        mNPresenter = new HistoryPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_history_login_layout");
    }
}
