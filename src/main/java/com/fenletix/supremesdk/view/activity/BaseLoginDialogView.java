/*
 * Shared behavior for login pages on top of the base dialog page. initChildView wires the common
 * header, where back goes through backPress and close dismisses the host, and it sets the title.
 * When the layout has them, it also wires the privacy checkbox and text. Each check change is
 * saved to preferences and to the SDK manager, and the text is rebuilt through the presenter.
 * goToDifferentPageOrCallLogin turns a chosen entry into a page switch or a third-party login,
 * asking for privacy consent first when it is needed. Every page switch goes through the
 * view-change listener and keeps the back stack.
 */
package com.fenletix.supremesdk.view.activity;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.listener.BaseLoginView;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.BaseLoginPresenter;
import com.fenletix.web.GSWebModule;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录类页面：公共头部（返回、关闭、logo、标题）、底部隐私协议勾选框和文字、登录方式之间的页面切换。
 * 头部在每个登录布局中都有；历史账号页、验证码页和更多登录方式页（它用自己的勾选状态和协议弹窗）没有隐私协议部分。
 */
public abstract class BaseLoginDialogView<V extends BaseLoginView, P extends BaseLoginPresenter<V>> extends BaseDialogView<V, P> implements BaseLoginView {
    /**
     * Login pages keep their presenter here; getPresenter returns it, so init and the host's
     * lifecycle calls reach it.
     */
    protected P mNPresenter;
    protected ImageView mBackImageView;
    protected TextView mLogoTextview;
    protected CheckBox mPrivacyCheckBox;
    /**
     * 与隐私勾选框同步，包括代码调用 setChecked 的情况
     */
    protected boolean mCheckedPrivacy = false;
    private TextView mPrivacyTextView;

    @Override
    P getPresenter() {
        return mNPresenter;
    }

    @Override
    void initChildView(View view) {
        mBackImageView = view.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_back_image"));
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPress();
            }
        });
        // The close area is hidden on pages whose showCloseImage returns false, but its click
        // listener is still set.
        View closeRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_close_image_rl"));
        closeRl.setVisibility(showCloseImage() ? View.VISIBLE : View.GONE);
        closeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHost.dismiss();
            }
        });
        mLogoTextview = view.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_logo_text"));
        TextView titleText = view.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_title_text"));
        // getPageTitle returns null by default, which leaves the title text empty.
        titleText.setText(getPageTitle());

        mPrivacyCheckBox = view.findViewById(ResUtils.getId(getActivity(), "supreme_login_privacy_checkbox"));
        mPrivacyTextView = view.findViewById(ResUtils.getId(getActivity(), "supreme_login_privacy_text"));
        // Both privacy views are optional: layouts without a privacy section return null here, and
        // all privacy handling is skipped.
        if (mPrivacyCheckBox != null) {
            // Fires for programmatic setChecked too, so mCheckedPrivacy and the saved preference
            // follow the box whatever changes it.
            mPrivacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCheckedPrivacy = isChecked;
                    savePrivacyCheck(isChecked);
                }
            });
            // 只有用户点击勾选时才回调 privacyChecked，页面打开时代码勾选不算
            mPrivacyCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onClick runs after the box has toggled, so isChecked is the new state, and a
                    // user unchecking the box triggers nothing.
                    if (mPrivacyCheckBox.isChecked()) {
                        privacyChecked();
                    }
                }
            });
        }
        if (mPrivacyTextView != null) {
            mPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight keeps the text from showing a colored block when a link span
            // is tapped.
            mPrivacyTextView.setHighlightColor(Color.TRANSPARENT);
            mPrivacyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privacyClick();
                }
            });
            // With no extra link and an empty source page, the text shows only the prefix and the
            // configured agreement links.
            changePrivacyContent(null, null, "");
        }
    }

    /**
     * 一键登录页记在 shanyan_privacy，其他登录页共用 login_other_privacy，页面打开时据此预先勾选
     */
    private void savePrivacyCheck(boolean isChecked) {
        // Pages are told apart by canonical class name, matched against ViewManager's one-tap
        // class name.
        if (ViewManager.SHAN_YAN_CLASS_NAME.equals(getViewName())) {
            SpUtils.setSpBoolean(getActivity(), "shanyan_privacy", isChecked);
            SdkManager.getInstance().setShanYanPrivacyCheck(isChecked);
        } else {
            SpUtils.setSpBoolean(getActivity(), "login_other_privacy", isChecked);
            SdkManager.getInstance().setLoginOtherPrivacyCheck(isChecked);
        }
    }

    /**
     * 底部隐私协议文字：固定前缀 + 配置中的协议链接，linkText 非空时再追加一个链接（如运营商协议）
     */
    void changePrivacyContent(String linkText, String url, String fromPage) {
        if (mPrivacyTextView == null) {
            return;
        }
        PrivacyContentModel model = new PrivacyContentModel();
        model.setPreContent("我已阅读并同意");
        model.setAppendContent(linkText);
        model.setAppendUrl(url);
        model.setFromPage(fromPage);
        // Needs mNPresenter, so this can run only after createPresenter in init.
        mPrivacyTextView.setText(mNPresenter.createPrivacySpannableStringBuilder(model, null));
    }

    @Override
    public void setShowBackImage(boolean display) {
        super.setShowBackImage(display);
        // The host calls this before openView on every show; the button is hidden when the back
        // stack is empty.
        mBackImageView.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    protected boolean showCloseImage() {
        return true;
    }

    protected String getPageTitle() {
        return null;
    }

    protected String getViewName() {
        return getClass().getCanonicalName();
    }

    /**
     * 点击了隐私协议文字
     */
    protected void privacyClick() {
    }

    /**
     * 用户勾选了隐私协议
     */
    protected void privacyChecked() {
    }

    /**
     * 一到两种其他登录方式时，点击对应入口：手机号和账号登录打开对应页面，第三方登录需先同意隐私协议
     */
    void goToDifferentPageOrCallLogin(final ThirdModel thirdModel) {
        // Types 1 and 5 both mean the phone entry; which page opens depends on whether shanyan is
        // open now, not on the entry's own type.
        if (thirdModel.getLoginTypeInt() == 1 || thirdModel.getLoginTypeInt() == 5) {
            SdkManager.getInstance().sendAccountEvent("event_login_phone_click", "0", "");
            if (SdkManager.getInstance().getViewManager().isShanYanOpen()) {
                showShanYanPage();
            } else {
                showPhoneCodePage();
            }
            return;
        }
        if (thirdModel.getLoginTypeInt() == 2) {
            SdkManager.getInstance().sendAccountEvent("event_login_pass_click", "0", "");
            showAccountPage();
            return;
        }
        mNPresenter.setCurrentModel(thirdModel);
        // Consent already given: log in at once without the dialog.
        if (mCheckedPrivacy) {
            callThirdLogin(thirdModel);
            return;
        }
        // The first listener is for declining and does nothing, so the box stays unchecked. The
        // second checks the box, which also saves the consent, and then starts the login.
        mNPresenter.createPrivacyNewDialog(mNPresenter.createPrivacyDialogAccountContentModel(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrivacyCheckBox.setChecked(true);
                callThirdLogin(thirdModel);
                mNPresenter.isLogging = false;
            }
        });
    }

    /**
     * QQ (3) and WeChat (4) use the presenter's own login methods. Other entries run their click
     * listener with a null view, and an entry without a listener does nothing.
     */
    private void callThirdLogin(ThirdModel thirdModel) {
        if (thirdModel.getLoginTypeInt() == 3) {
            mNPresenter.qqLogin();
        } else if (thirdModel.getLoginTypeInt() == 4) {
            mNPresenter.wechatLogin();
        } else if (thirdModel.getLoginClick() != null) {
            thirdModel.getLoginClick().onClick(null);
        }
    }

    private void goToPage(String className, Map<String, String> data) {
        // false keeps this page on the back stack, so back returns here.
        mListener.goToNextPage(className, false, data);
    }

    protected void showPhoneCodePage() {
        goToPage(ViewManager.PHONE_CODE_CLASS_NAME, new HashMap<String, String>());
    }

    protected void showAccountPage() {
        goToPage(ViewManager.ACCOUNT_CLASS_NAME, new HashMap<String, String>());
    }

    protected void showShanYanPage() {
        goToPage(ViewManager.SHAN_YAN_CLASS_NAME, new HashMap<String, String>());
    }

    protected void showMoreLoginPage() {
        goToPage(ViewManager.MORE_LOGIN_CLASS_NAME, new HashMap<String, String>());
    }

    protected void showMoreLoginPageWithData(Map<String, String> data) {
        goToPage(ViewManager.MORE_LOGIN_CLASS_NAME, data);
    }

    protected void showSmsCodePage() {
        goToPage(ViewManager.SMS_CODE_CLASS_NAME, new HashMap<String, String>());
    }

    protected void showRegisterPage() {
        goToPage(ViewManager.REGISTER_CLASS_NAME, new HashMap<String, String>());
    }

    @Override
    public void showRealNamePage() {
        goToPage(ViewManager.REAL_NAME_CLASS_NAME, new HashMap<String, String>());
    }

    /**
     * 隐私协议中的链接，点击后在内置网页中打开
     */
    public static class MyUrlSpan extends ClickableSpan {
        private final String mUrl;
        private final String mFromPage;
        private final Activity mActivity;

        public MyUrlSpan(String url, String fromPage, Activity activity) {
            mUrl = url;
            mFromPage = fromPage;
            mActivity = activity;
        }

        @Override
        public void onClick(View widget) {
            Logger.showLogD("privacy link click, from " + mFromPage + ": " + mUrl);
            GSWebModule.getInstance().startWebWithTitle(mActivity, mUrl, 2);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Drawn without the default underline and in the configured agreement link color.
            ds.setUnderlineText(false);
            ds.setColor(ResUtils.getColorValue(mActivity, "supreme_user_agree_text_color"));
        }
    }
}
