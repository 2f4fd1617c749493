/*
 * Shows the account-and-password login dialog and offers the configured third-party login entries
 * below the form. initChildView binds every widget by resource name, lays out the third-party
 * entries from the presenter's list according to its size, then calls initListener to wire the
 * clicks and text watchers. The login button and each third-party entry check mCheckedPrivacy. If
 * it is not set, processPrivacyDialogClick shows the privacy dialog, whose confirm callback ticks
 * the box and resumes the pending login. openView clears both fields and resets the field
 * backgrounds each time the dialog is shown, and analytics events mark show, clicks and shutdown.
 */
package com.fenletix.supremesdk.view.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.AccountView;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ToastManager;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.AccountPresenter;
import com.fenletix.supremesdk.view.adapter.HorizontalAdapter;
import com.fenletix.supremesdk.view.adapter.HorizontalSpaceItemDecoration;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;
import com.fenletix.supremesdk.view.widget.SupremeGradientBorderLinearLayout;
import com.fenletix.web.GSWebModule;

import java.util.HashMap;

/**
 * fragment-普通账号密码登录
 */
public class AccountDialogView extends BaseLoginDialogView<AccountView, AccountPresenter> implements AccountView {

    /**
     * Container whose current height is sent as "height" when the "more login types" page is
     * opened.
     */
    private SupremeGradientBorderLinearLayout mParentLl;
    private EditText mAccountEditText;
    private EditText mPasswordEditText;
    private RelativeLayout mPasswordParent;
    private RelativeLayout mPasswordShowRl;
    private ImageView mPasswordShowImage;
    private TextView mChangePasswordText;
    private TextView mRegisterText;
    private SupremeCustomButton mLoginButton;
    private View mLoginOthersParent;
    private View mButtonMarginBottom;
    private RecyclerView mRecyclerView;
    private HorizontalAdapter mHorizontalAdapter;
    /**
     * The mLessTwoType views are used only when the presenter lists one or two third-party
     * entries, in place of the RecyclerView.
     */
    private LinearLayout mLessTwoTypeParentLl;
    private TextView mLessTwoTypeLeftTv;
    private ImageView mLessTwoTypeLeftIv;
    private TextView mLessTwoTypeRightTv;
    private ImageView mLessTwoTypeRightIv;
    private View mLessTwoTypeMiddleView;
    /**
     * Clear button for the password field; the password watcher keeps it visible only while the
     * field has text.
     */
    private RelativeLayout mPasswordClearRl;
    private ImageView mPswdDelImage;

    @Override
    public void init(View root) {
        super.init(root);
    }

    @Override
    public void openView() {
        // Sent on every opening, not only on the first.
        SdkManager.getInstance().sendAccountEvent("event_login_pass_window_show", "0", "");

        mNPresenter.init(getActivity());

        // The back arrow is only ever made visible here and never hidden, so once shown it stays
        // visible on later openings.
        if (showBackImage() || SdkActionDelegate.getAutoHistoryModel(getActivity()) != null) {
            mBackImageView.setVisibility(View.VISIBLE);
        }

        // Both fields are emptied on each opening, with null guards in case openView runs before
        // initChildView has bound them.
        if (mAccountEditText != null) {
            mAccountEditText.setText("");
        }
        if (mPasswordEditText != null) {
            mPasswordEditText.setText("");
        }

        // This can only tick the privacy box; an unticked state is left as it is.
        if (SdkManager.getInstance().isLoginOtherPrivacyCheck()) {
            mPrivacyCheckBox.setChecked(true);
        }

        // Undoes any error highlight left by a failed validation. The password background lives on
        // its parent layout, while the account background lives on the EditText itself.
        changeViewBackground(mPasswordParent, "supreme_all_edit_normal_bg");
        changeViewBackground(mAccountEditText, "supreme_all_edit_normal_bg");
    }

    @Override
    void initChildView(View parent) {
        super.initChildView(parent);
        // Ids are resolved by name at runtime through ResUtils, so each name must match an id in
        // the layout from getLayoutId.
        mParentLl = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_account_ll"));
        mAccountEditText = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_account_edittext"));
        mPasswordEditText = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_edittext"));
        mPasswordParent = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_parent_rl"));
        mPasswordShowImage = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_show_image"));
        mChangePasswordText = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_change_password_textview"));
        // The forgot-password link is hidden when no domain is configured; its click handler
        // checks the same value again.
        if (TextUtils.isEmpty(HttpHelper.getInstance().getForgetPwdDomain())) {
            mChangePasswordText.setVisibility(View.GONE);
        }
        mRegisterText = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_resister_textview"));
        // The register link is hidden when the login switch model has registration turned off.
        if (!SdkManager.getInstance().getViewManager().getLoginSwitchModel().isRegisterOpen()) {
            mRegisterText.setVisibility(View.GONE);
        }
        mLoginButton = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_button"));
        mLoginOthersParent = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_others_parent"));
        mButtonMarginBottom = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_button_margin_bottom_view"));
        mRecyclerView = parent.findViewById(ResUtils.getId(getActivity(), "supreme_choose_login_rv"));
        mPasswordShowRl = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_show_image_rl"));
        // The adapter gets the presenter's list, and the adapter positions are later used to index
        // that same list in choosePosition.
        mHorizontalAdapter = new HorizontalAdapter(getActivity(), mNPresenter.getThirdModelList());
        mLessTwoTypeParentLl = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_parent_ll"));
        mLessTwoTypeLeftTv = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_left_tv"));
        mLessTwoTypeLeftIv = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_left_iv"));
        mLessTwoTypeRightTv = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_right_tv"));
        mLessTwoTypeRightIv = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_right_iv"));
        mLessTwoTypeMiddleView = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_middle_view"));
        mPasswordClearRl = parent.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_clear_image_rl"));
        // The layout depends on the entry count. With 0, only the bottom spacer shows. With 1,
        // only the left slot shows. With 2, the left and right slots show. With 3 or more, the
        // horizontal RecyclerView shows, with a 30 spacing for exactly 3 and 20 otherwise; for
        // example, 4 entries get the RecyclerView with 20.
        if (mNPresenter.getThirdModelList().isEmpty()) {
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.VISIBLE);
            mLessTwoTypeParentLl.setVisibility(View.GONE);
        } else if (mNPresenter.getThirdModelList().size() == 1) {
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.GONE);
            mLessTwoTypeParentLl.setVisibility(View.VISIBLE);
            mLessTwoTypeRightTv.setVisibility(View.GONE);
            mLessTwoTypeRightIv.setVisibility(View.GONE);
            mLessTwoTypeMiddleView.setVisibility(View.GONE);
            // The label comes from the entry's login type int, and the icon comes from its
            // resource id through the presenter.
            String name = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
            mLessTwoTypeLeftTv.setText(name);
            mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));
        } else if (mNPresenter.getThirdModelList().size() == 2) {
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.GONE);
            mLessTwoTypeParentLl.setVisibility(View.VISIBLE);
            String leftName = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
            mLessTwoTypeLeftTv.setText(leftName);
            mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));
            String rightName = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(1).getLoginTypeInt());
            mLessTwoTypeRightTv.setText(rightName);
            mLessTwoTypeRightIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(1).getThirdViewResId()));
        } else {
            mLoginOthersParent.setVisibility(View.VISIBLE);
            mButtonMarginBottom.setVisibility(View.GONE);
            mLessTwoTypeParentLl.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mHorizontalAdapter);
            if (mNPresenter.getThirdModelList().size() == 3) {
                mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getActivity(), 30.0F));
            } else {
                mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getActivity(), 20.0F));
            }
        }
        // Listeners are attached only after every view above has been bound, because initListener
        // dereferences all of them.
        initListener();

        // When this view is reattached while a toast is showing on the activity content root, the
        // same toast text is shown again inside this dialog root's parent, which is cast to
        // FrameLayout.
        parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (ToastManager.getInstance().isToastShowing() && ToastManager.getInstance().getCurrentRootView().getId() == android.R.id.content) {
                    ToastManager.getInstance().showToast((FrameLayout) getRootView().getParent(), ToastManager.getInstance().getContent());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void initListener() {
        // The position indexes the presenter's list, which is the same list the adapter was built
        // from.
        mHorizontalAdapter.setItemChooseListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int position) {
                final ThirdModel thirdModel = mNPresenter.getThirdModelList().get(position);
                // 1000: "more" entry that opens the full login type page
                if(thirdModel.getLoginTypeInt() == 1000){
                    HashMap<String, String> moreLoginData = new HashMap<>();
                    // The height is sent as a decimal string, for example 540 becomes "540".
                    moreLoginData.put("height", String.valueOf(mParentLl.getHeight()));
                    showMoreLoginPageWithData(moreLoginData);
                    return;
                }
                // The model is stored first so that the privacy dialog's confirm callback can read
                // it back through getCurrentModel.
                mNPresenter.setCurrentModel(thirdModel);
                // Types 1 and 5 open a phone login page without the privacy check: the ShanYan
                // page when it is enabled, otherwise the SMS code page.
                if (thirdModel.getLoginTypeInt() == 1 || thirdModel.getLoginTypeInt() == 5) {
                    SdkManager.getInstance().sendAccountEvent("event_login_phone_click", "0", "");
                    if (SdkManager.getInstance().getViewManager().isShanYanOpen()) {
                        showShanYanPage();
                    } else {
                        showPhoneCodePage();
                    }
                } else if(!mCheckedPrivacy){
                    processPrivacyDialogClick(false);
                    mNPresenter.mThirdLoginType = String.valueOf(thirdModel.getLoginTypeInt());
                } else {
                    // Type 3 calls qqLogin and type 4 calls wechatLogin. Any other type runs the
                    // model's own click listener with a null view, and does nothing if that
                    // listener is absent.
                    if(thirdModel.getLoginTypeInt() == 3){
                        mNPresenter.qqLogin();
                    }else if(thirdModel.getLoginTypeInt() == 4){
                        mNPresenter.wechatLogin();
                    } else {
                        if (thirdModel.getLoginClick() != null) {
                            thirdModel.getLoginClick().onClick(null);
                        }
                    }
                }
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order: account, then password, then privacy. The first one
                // that fails shows a toast, highlights its field and stops. For example, an
                // account of "  " trims to empty and is rejected before the password is read.
                String account = mAccountEditText.getText().toString().trim();
                if (account.isEmpty()) {
                    showToast(ResUtils.getString(getActivity(), "account_password_login_account_no_null_text"));
                    changeEditBackground(mAccountEditText, true);
                    return;
                }
                String password = mPasswordEditText.getText().toString().trim();
                if (password.isEmpty()) {
                    showToast(ResUtils.getString(getActivity(), "account_password_login_password_no_null_text"));
                    changeEditBackground(mPasswordParent, true);
                    return;
                }
                // Passing true makes the dialog's confirm callback re-read both fields and call
                // accountLogin itself.
                if (!mCheckedPrivacy) {
                    processPrivacyDialogClick(true);
                    return;
                }
                // The click event is recorded only after all three checks have passed.
                SdkManager.getInstance().sendAccountEvent("event_login_pass_window_intogame_click", "0", "");
                mNPresenter.accountLogin(account, password);
            }
        });

        mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());   //默认隐藏密码
        mPasswordShowRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is found by comparing against the shared
                // HideReturnsTransformationMethod instance; anything else counts as hidden and
                // switches to visible.
                if (mPasswordEditText.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {    //密码可见切换为不可见
                    mPasswordShowImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_eye_close_img"));
                    mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {   //密码不可见切换为可见
                    mPasswordShowImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_eye_open_img"));
                    mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                mPasswordEditText.setSelection(mPasswordEditText.getText().length());   //光标放在文字的末尾
            }
        });

        mChangePasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read again at click time, and an empty value does nothing.
                String url = HttpHelper.getInstance().getForgetPwdDomain();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                GSWebModule.getInstance().setPortrait(true);
                GSWebModule.getInstance().startWebWithTitle(getActivity(), url, 2);
            }
        });

        mRegisterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkManager.getInstance().sendAccountEvent("event_regist_click", "0", "");
                // Registration is checked again at click time; when it is closed, a toast is shown
                // instead of the register page.
                if (SdkManager.getInstance().getViewManager().getLoginSwitchModel().isRegisterOpen()) {
                    showRegisterPage();
                } else {
                    SdkManager.getInstance().showToast(getActivity(), ResUtils.getString(getActivity(), "register_close"));
                }
            }
        });

        mAccountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing clears the error highlight, but deleting back to empty does not restore
                // it; only a new failed login does.
                if (editable.length() != 0) {
                    changeEditBackground(mAccountEditText, false);
                }
            }
        });
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Tracks emptiness on every edit so the clear button shows only while there is
                // text to clear.
                if (editable.length() != 0) {
                    changeEditBackground(mPasswordParent, false);
                    mPasswordClearRl.setVisibility(View.VISIBLE);
                } else {
                    mPasswordClearRl.setVisibility(View.GONE);
                }
            }
        });
        mPasswordClearRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field also triggers the watcher above, which hides the button as
                // well.
                mPasswordEditText.setText("");
                mPasswordClearRl.setVisibility(View.GONE);
            }
        });
        // The left slot always maps to entry 0 and the right slot to entry 1. The right views are
        // visible only when the list has exactly two entries, and the whole row is gone for 0 or 3
        // or more.
        mLessTwoTypeLeftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(0));
            }
        });
        mLessTwoTypeLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(0));
            }
        });
        mLessTwoTypeRightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(1));
            }
        });
        mLessTwoTypeRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(1));
            }
        });
        // The password focus background is applied to its parent layout, matching where its error
        // highlight is drawn.
        checkEditFocusStateAndChangeBg(mAccountEditText, mAccountEditText);
        checkEditFocusStateAndChangeBg(mPasswordEditText, mPasswordParent);
    }

    /**
     * The first listener does nothing. The second ticks the privacy box and then resumes the
     * action that was blocked: an account login when isAccountChoose is true, otherwise the
     * current model's route (3 qq, 4 wechat, otherwise its click listener, called here with the
     * dialog's view rather than null). After dispatching, it resets the presenter's isLogging
     * flag.
     */
    private void processPrivacyDialogClick(final boolean isAccountChoose) {
        mNPresenter.createPrivacyNewDialog(mNPresenter.createPrivacyDialogAccountContentModel(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrivacyCheckBox.setChecked(true);
                if(isAccountChoose){
                    // The fields are read again at confirm time, so any edit made while the dialog
                    // was open is used.
                    String password = mPasswordEditText.getText().toString().trim();
                    String account = mAccountEditText.getText().toString().trim();
                    mNPresenter.accountLogin(account, password);
                } else {
                    if(mNPresenter.getCurrentModel().getLoginTypeInt() == 3){
                        mNPresenter.qqLogin();
                    }else if(mNPresenter.getCurrentModel().getLoginTypeInt() == 4){
                        mNPresenter.wechatLogin();
                    } else if (mNPresenter.getCurrentModel().getLoginClick() != null) {
                        mNPresenter.getCurrentModel().getLoginClick().onClick(v);
                    }
                }
                mNPresenter.isLogging = false;
            }
        });
    }

    @Override
    protected void privacyClick() {
        // Records that the privacy text was tapped on this password window.
        SdkManager.getInstance().sendAccountEvent("event_login_pass_window_privacy_click", "0", "");
    }

    @Override
    protected void privacyChecked() {
        // Records that the privacy box was ticked on this password window.
        SdkManager.getInstance().sendAccountEvent("event_login_pass_window_privacy_choose", "0", "");
    }

    @Override
    void createPresenter() {
        // The presenter receives this view as its AccountView, and openView and initChildView use
        // it through mNPresenter.
        mNPresenter = new AccountPresenter(this);
    }

    @Override
    public int getLayoutId() {
        // The layout is resolved by name, and its ids must match those looked up in initChildView.
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_account_login_layout");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shut event is sent after the base class has finished its own teardown.
        SdkManager.getInstance().sendAccountEvent("event_login_pass_window_shut", "0", "");
    }
}
