/*
 * Runs the registration page on top of BaseLoginDialogView: it collects an account, a password and
 * a repeated password, checks them in a fixed order and calls RegisterPresenter.register.
 * initChildView calls the base binding first, binds this page's fields and then wires the
 * listeners. Each input sits in a parent RelativeLayout whose background shows the normal or error
 * state; a failed check sets the error state and typing clears it. The inherited mCheckedPrivacy
 * flag controls submission: if it is false, the presenter's privacy dialog opens and registration
 * runs only from its agree button. Events go through SdkManager.sendAccountEvent.
 */
package com.fenletix.supremesdk.view.activity;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.RegisterView;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.presenter.RegisterPresenter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

/**
 * 注册dialog
 */

public class RegisterDialogView extends BaseLoginDialogView<RegisterView,RegisterPresenter> implements RegisterView {

    /**
     * 用户名控件parent
     */
    private RelativeLayout mAccountEditTextParentRl;
    /**
     * 用户名控件
     */
    private EditText mAccountEditText;

    /**
     * 密码控件parent
     */
    private RelativeLayout mPasswordEditTextParentRl;
    /**
     * 密码控件
     */
    private EditText mPasswordFirstEditText;


    /**
     * 密码再次输入一次控件parent
     */
    private RelativeLayout mPasswordRepeatEditTextParentRl;
    /**
     * 密码再次输入一次控件
     */
    private EditText mPasswordSecondEditText;

    /**
     * 清除输入密码控件
     */
    private RelativeLayout mFirstClearPasswordRl;
    /**
     * 清除输入密码控件
     */
    private ImageView mFirstDelPswd;

    /**
     * 显示密码图片view
     */
    private ImageView mFirstShowPassword;

    /**
     * 显示密码
     */
    private RelativeLayout mFirstShowPasswordRl;


    /**
     * 清除再次输入密码控件
     */
    private RelativeLayout mSecondClearPasswordRl;

    /**
     * 显示密码图片view
     */
    private ImageView mSecondShowPassword;

    /**
     * 显示密码
     */
    private RelativeLayout mSecondShowPasswordRl;

    /**
     * 登录按钮
     */
    private SupremeCustomButton mLoginButton;

    @Override
    public void init(View rootView) {
        super.init(rootView);

    }

    @Override
    public void openView() {
        if(mAccountEditText != null){
            mAccountEditText.setText("");
        }

        if(mPasswordFirstEditText != null){
            mPasswordFirstEditText.setText("");
        }

        if(mPasswordSecondEditText != null){
            mPasswordSecondEditText.setText("");
        }

        // The checkbox is set to checked only when the SDK flag is on; otherwise this call leaves
        // it in its previous state.
        if (SdkManager.getInstance().isLoginOtherPrivacyCheck()) {
            mPrivacyCheckBox.setChecked(true);
        }

        SdkManager.getInstance().sendAccountEvent("event_regist_window_show", "0", "");
        // The presenter is given the activity on every open, not only the first time.
        mNPresenter.init(getActivity());
        // Both clear buttons start hidden because the password fields were just emptied above.
        mFirstClearPasswordRl.setVisibility(View.GONE);
        mSecondClearPasswordRl.setVisibility(View.GONE);

        // Backgrounds go back to normal so error marks from an earlier visit do not carry over.
        changeViewBackground(mAccountEditTextParentRl,"supreme_all_edit_normal_bg");
        changeViewBackground(mPasswordEditTextParentRl,"supreme_all_edit_normal_bg");
        changeViewBackground(mPasswordRepeatEditTextParentRl,"supreme_all_edit_normal_bg");
    }

    /**
     * 初始化子view
     */
    @Override
    void initChildView(View view) {
        // The base class binds its shared views before this page looks up its own.
        super.initChildView(view);

        mLoginButton = (SupremeCustomButton) view.findViewById(ResUtils.getId(getActivity(),
                "supreme_register_login_button"));
        mAccountEditTextParentRl = (RelativeLayout) view.findViewById(ResUtils.getId(getActivity(),
                "supreme_register_account_edit_parent_rl"));
        mAccountEditText = (EditText) view.findViewById(ResUtils.getId(
                getActivity(), "supreme_register_account_edittext"));

        mPasswordEditTextParentRl = (RelativeLayout) view.findViewById(ResUtils.getId(getActivity(),
                "supreme_register_password_edit_parent_rl"));
        mPasswordFirstEditText = (EditText) view.findViewById(ResUtils.getId(
                getActivity(), "supreme_register_password_first_edittext"));

        mPasswordRepeatEditTextParentRl = (RelativeLayout) view.findViewById(ResUtils.getId(
                getActivity(), "supreme_register_password_repeat_edit_parent_rl"));
        mPasswordSecondEditText = (EditText) view.findViewById(ResUtils.getId(getActivity(),
                "supreme_register_password_second_edittext"));

        mFirstShowPassword = (ImageView) view.findViewById(ResUtils.getId(
                getActivity(), "supreme_register_password_first_show_edittext"));

        mSecondShowPassword = (ImageView) view.findViewById(ResUtils.getId(
                getActivity(), "supreme_register_password_second_show_edittext"));

        mFirstShowPasswordRl = (RelativeLayout) view.findViewById(ResUtils.getId(
                getActivity(), "supreme_register_password_first_show_edittext_rl"));

        mSecondShowPasswordRl = (RelativeLayout) view.findViewById(ResUtils.getId(
                getActivity(), "supreme_register_password_second_show_edittext_rl"));

        mFirstClearPasswordRl = (RelativeLayout) view.findViewById(ResUtils.getId(
                getActivity(), "supreme_account_login_password_first_clear_image_rl"));

        mSecondClearPasswordRl = (RelativeLayout) view.findViewById(ResUtils.getId(
                getActivity(), "supreme_account_login_password_second_clear_image_rl"));

        //设置logo
        try {
            // The logo swap is best-effort: a missing drawable, a null logo view or any exception
            // from the lookup leaves the existing logo in place.
            Drawable logoDrawable = ResUtils.getDrawable(getActivity(),"supreme_register_logo_backup");
            if(logoDrawable != null && mLogoTextview != null){
                mLogoTextview.setBackground(logoDrawable);
            }
        } catch (Exception e) {

        }
        // Listeners are wired last, after every field they use has been bound.
        initListener();
    }

    private void initListener() {
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realRegister();
            }
        });

        // Both password fields start masked. The eye toggles compare the current method with the
        // HideReturnsTransformationMethod instance by identity, so this starting value makes the
        // first tap reveal the text.
        mPasswordFirstEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mFirstShowPasswordRl.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // If the password is currently shown, it is masked and the closed-eye icon is set;
                // otherwise it is revealed and the open-eye icon is set. The cursor is then moved
                // to the end, since changing the transformation re-renders the text.
                if(mPasswordFirstEditText.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()){
                    mFirstShowPassword.setBackground(
                            ResUtils.getDrawable(getActivity(),"supreme_eye_close_img"));
                    mPasswordFirstEditText.setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                }else{
                    mFirstShowPassword.setBackground(
                            ResUtils.getDrawable(getActivity(),"supreme_eye_open_img"));
                    mPasswordFirstEditText.setTransformationMethod(
                            HideReturnsTransformationMethod.getInstance());
                }
                //设置光标在最后一位
                mPasswordFirstEditText.setSelection(mPasswordFirstEditText.getText().length());
            }
        });

        // The repeat field uses the same masking and toggle logic, with its own eye icon.
        mPasswordSecondEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mSecondShowPasswordRl.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if(mPasswordSecondEditText.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()){
                    mSecondShowPassword.setBackground(
                            ResUtils.getDrawable(getActivity(),"supreme_eye_close_img"));
                    mPasswordSecondEditText.setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                }else{
                    mSecondShowPassword.setBackground(
                            ResUtils.getDrawable(getActivity(),"supreme_eye_open_img"));
                    mPasswordSecondEditText.setTransformationMethod(
                            HideReturnsTransformationMethod.getInstance());
                }
                //设置光标在最后一位
                mPasswordSecondEditText.setSelection(mPasswordSecondEditText.getText().length());
            }
        });

        mAccountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The error background is cleared only when text is present; erasing the field
                // back to empty keeps whatever state it had.
                if (s.length() != 0) {
                    changeEditBackground(mAccountEditTextParentRl,false);
                }
            }
        });

        mPasswordFirstEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown exactly when the field has text: typing "a" shows it
                // and deleting back to empty hides it.
                if (s.length() != 0) {
                    changeEditBackground(mPasswordEditTextParentRl,false);
                    mFirstClearPasswordRl.setVisibility(View.VISIBLE);
                } else {
                    mFirstClearPasswordRl.setVisibility(View.GONE);
                }
            }
        });

        mFirstClearPasswordRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field also fires the watcher above, which hides the button; setting
                // GONE here makes the result not depend on that watcher.
                mPasswordFirstEditText.setText("");
                mFirstClearPasswordRl.setVisibility(View.GONE);
            }
        });

        mPasswordSecondEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    // Same rule as the first password: typing clears the error mark and shows the
                    // clear button, and an empty field hides it.
                    changeEditBackground(mPasswordRepeatEditTextParentRl,false);
                    mSecondClearPasswordRl.setVisibility(View.VISIBLE);
                } else {
                    mSecondClearPasswordRl.setVisibility(View.GONE);
                }
            }
        });

        mSecondClearPasswordRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPasswordSecondEditText.setText("");
                mSecondClearPasswordRl.setVisibility(View.GONE);
            }
        });

        // Focus styling targets the parent container, the same view whose background carries the
        // error state.
        checkEditFocusStateAndChangeBg(mAccountEditText,mAccountEditTextParentRl);
        checkEditFocusStateAndChangeBg(mPasswordFirstEditText,mPasswordEditTextParentRl);
        checkEditFocusStateAndChangeBg(mPasswordSecondEditText,mPasswordRepeatEditTextParentRl);
    }

    @Override
    public void backPress() {
        // Unlike the real-name page, the return event is sent after the base back handling.
        super.backPress();
        SdkManager.getInstance().sendAccountEvent("event_regist_window_return_click", "0", "");
    }

    @Override
    void createPresenter() {
        // The presenter is stored in mNPresenter, which every call on this page goes through.
        mNPresenter = new RegisterPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_register_login_layout");
    }

    //注册动作
    private void realRegister(){
        // The account is not trimmed, so spaces count toward its length and reach the character
        // checks.
        String account = mAccountEditText.getText().toString();
        // Checks run top to bottom and stop at the first failure, which marks only that field's
        // container and shows one toast. For example, "abc" fails the length check (3 < 8), while
        // "abcdefgh" passes it and moves on to the presenter's first-letter and special-character
        // checks.
        if (account.isEmpty()) {
            changeEditBackground(mAccountEditTextParentRl,true);
            showToast(ResUtils.getString(getActivity(),
                    "supreme_register_account_null"));
            return;
        }

        if (account.length() < 8) {
            changeEditBackground(mAccountEditTextParentRl,true);
            showToast(ResUtils.getString(getActivity(),
                    "supreme_register_account_length_less_eight"));
            return;
        }

        // The result of the presenter's check alone decides this rejection; the message key says
        // the first character must be a letter.
        if (!mNPresenter.checkAccountFirstIsLetter(account)) {
            changeEditBackground(mAccountEditTextParentRl,true);
            showToast(ResUtils.getString(getActivity(),
                    "supreme_register_account_first_need_letter"));
            return;
        }

        if (!mNPresenter.checkHasNoSpecialCharacter(account)) {
            changeEditBackground(mAccountEditTextParentRl,true);
            showToast(ResUtils.getString(getActivity(),
                    "supreme_resister_account_has_special_character"));
            return;
        }

        // The password is not trimmed either, so leading or trailing spaces count toward the
        // eight-character minimum.
        String password = mPasswordFirstEditText.getText().toString();
        if (password.isEmpty()) {
            changeEditBackground(mPasswordEditTextParentRl,true);
            showToast(ResUtils.getString(getActivity(),
                    "supreme_register_login_password_null"));
            return;
        }

        if (password.length() < 8) {
            changeEditBackground(mPasswordEditTextParentRl,true);
            showToast(ResUtils.getString(getActivity(),
                    "supreme_register_password_length_less_eight"));
            return;
        }

        if (!mNPresenter.checkHasNoSpecialCharacter(password)) {
            changeEditBackground(mPasswordEditTextParentRl,true);
            showToast(ResUtils.getString(getActivity(),
                    "supreme_resister_password_has_special_character"));
            return;
        }

        // The repeat is checked only for being empty and for exact equality: "password1" against
        // "Password1" fails equals and marks the repeat container.
        String passwordRepeat = mPasswordSecondEditText.getText().toString();
        if (passwordRepeat.isEmpty()) {
            changeEditBackground(mPasswordRepeatEditTextParentRl,true);
            showToast(ResUtils.getString(getActivity(),
                    "supreme_register_login_password_sure_null"));
            return;
        }

        if (!password.equals(passwordRepeat)) {
            changeEditBackground(mPasswordRepeatEditTextParentRl,true);
            showToast(ResUtils.getString(getActivity(),
                    "supreme_register_password_first_and_second_different"));
            return;
        }

        // When every field is valid but privacy has not been accepted, registration moves to the
        // privacy dialog, and the click event below is not sent on that path.
        if (!mCheckedPrivacy) {//未勾选隐私按钮
            processPrivacyDialogClick(account, password);
            return;
        }

        // This event is sent only on the direct path, with privacy already accepted.
        SdkManager.getInstance().sendAccountEvent("event_regist_window_login_click", "0", "");

        mNPresenter.register(account, password);
    }

    /**
     * Opens the privacy dialog built from the presenter's account content model. The first
     * listener has an empty body. The second, the agree button, checks the box and registers with
     * the account and password captured when the dialog was opened.
     */
    private void processPrivacyDialogClick(String account, String password) {
        //先弹出隐私政策
        mNPresenter.createPrivacyNewDialog(mNPresenter.createPrivacyDialogAccountContentModel(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }, new View.OnClickListener() {//隐私政策中同意并登录按钮的回调
            @Override
            public void onClick(View view) {
                // The checkbox is set before register so the page shows the agreement that allowed
                // this registration.
                mPrivacyCheckBox.setChecked(true);
                mNPresenter.register(account, password);
                mNPresenter.isLogging = false;
            }
        });
    }

    /**
     * 点击隐私政策文本控件
     */
    @Override
    protected void privacyClick() {
        // Only reports the privacy-text click event.
        SdkManager.getInstance().sendAccountEvent("event_regist_window_privacy_click", "0", "");
    }

    /**
     * 点击隐私勾选框
     */
    @Override
    protected void privacyChecked() {
        // Only reports the privacy-checkbox event; the box state itself is not read here.
        SdkManager.getInstance().sendAccountEvent("event_regist_window_privacy_choose", "0", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shut event is sent after the base teardown.
        SdkManager.getInstance().sendAccountEvent("event_regist_window_shut", "0", "");
    }

    @Override
    protected String getPageTitle() {
        // The title is returned as a string literal, not read from resources.
        return "注册";
    }

    @Override
    public void showUserHasExistStatus() {
        // Presenter callback: it marks the account container as an error without showing a toast.
        changeEditBackground(mAccountEditTextParentRl,true);
    }
}
