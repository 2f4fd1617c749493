/*
 * Shows the SMS-code login dialog: the number the code was sent to, a 60-second resend countdown,
 * and a code input that logs in through the presenter once complete. The countdown is a Runnable
 * reposted every second on a main-looper Handler. Each tick lowers mCount and sends a message
 * whose what is the new count; the handler shows the remaining seconds, or at zero swaps in the
 * resend text. openView calls resetAllLogic, which cancels any running countdown and starts a new
 * one. The resend text requests a new code and restarts the countdown only when the presenter's
 * isShowTime allows it.
 */
package com.fenletix.supremesdk.view.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PhoneOrCodeView;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.presenter.SmsCodePresenter;
import com.fenletix.supremesdk.view.widget.SupremeVerificationCodeInputView;
import com.fenletix.web.GSWebModule;

public class SmsCodeDialogView extends BaseLoginDialogView<PhoneOrCodeView, SmsCodePresenter> implements PhoneOrCodeView {
    private SupremeVerificationCodeInputView mSmsCodeEditText;
    private TextView mTimeText;
    private TextView mTimeOver;
    private TextView mSendNumberText;
    private TextView mQuestionTv;
    /**
     * Set to "$" in initChildView, then to the last non-empty number that changePhoneNumber
     * formats.
     */
    private String prePhoneNumber;

    private EditText mCodeEditText;

    private Handler mHandler;

    /**
     * 倒计时时间
     */
    private int mCount = 60;
    private Button mLoginButton;

    /**
     * When true, the next tick returns without reposting. stopCountDown and onDestroy set it, and
     * resetAllLogic clears it.
     */
    private boolean isDestroy = false;

    // 倒计时Runnable，每秒通过主线程Handler刷新一次
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The decrement happens before the stop check, so a cancelled tick still lowers
            // mCount. resetAllLogic sets it back to 60.
            mCount -= 1;
            if (isDestroy) {
                // 当前已经停止计时，不再继续后面流程
                return;
            }

            // The tick reposts only while the count is positive, but a message is still sent at 0.
            // Starting from 60, the sixtieth tick sends 0 and the chain ends.
            if (mCount > 0) {
                mHandler.postDelayed(this, 1000);
            }
            final Message message = Message.obtain();
            message.what = mCount;

            mHandler.sendMessage(message);
        }
    };


    @Override
    public void init(View root) {
        super.init(root);

        // Bound to the main looper so the label changes run on the UI thread. The label reads the
        // current mCount rather than msg.what.
        mHandler = new Handler(getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    mTimeText.setVisibility(View.GONE);
                    mTimeOver.setVisibility(View.VISIBLE);
                } else {
                    mTimeText.setText(String.valueOf(mCount) + "s");
                }
            }
        };

        // resetAllLogic removes pending posts of mRunnable before reposting, so a chain started
        // here is replaced rather than doubled.
        mHandler.postDelayed(mRunnable, 1000);
    }

    @Override
    public void openView() {
        SdkManager.getInstance().sendAccountEvent("event_login_phone_code_window_show", "0", "");


        // 刷新获取新的手机号
        String sendCodeTips = ResUtils.getString(getActivity(), "supreme_login_input_sms_code_tips");
        // Appends the number grouped for display, or nothing if no number is cached.
        mSendNumberText.setText(sendCodeTips + changePhoneNumber());

        mTimeText.setTextColor(ResUtils.getColorValue(getActivity(), "supreme_login_text_color_BFBFBE"));

        resetAllLogic();
        mTimeOver.setVisibility(View.GONE);
        mSmsCodeEditText.showInputSoft();
    }

    private void resetAllLogic() {
        // Stopping first clears pending ticks. isDestroy is reset afterwards so the new chain is
        // not cancelled on its first tick.
        stopCountDown();
        // 刷新时间也要重置
        mCount = 60;
        isDestroy = false;
        mTimeText.setText("60s");
        mTimeText.setVisibility(View.VISIBLE);
        mSmsCodeEditText.clearCode();
        mHandler.postDelayed(mRunnable, 1000);

        // Reattaches the listeners; the setters replace the earlier ones rather than adding to
        // them.
        initListener();
    }

    private void stopCountDown() {
        isDestroy = true;
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    void initChildView(View childView) {
        super.initChildView(childView);
        prePhoneNumber = "$";
        mSmsCodeEditText = childView.findViewById(ResUtils.getId(getActivity(), "supreme_sms_code_login_edit"));
        mTimeText = childView.findViewById(ResUtils.getId(getActivity(), "supreme_sms_code_login_time_text"));
        mSendNumberText = childView.findViewById(ResUtils.getId(getActivity(), "supreme_sms_code_login_send_text"));
        mQuestionTv = childView.findViewById(ResUtils.getId(getActivity(), "supreme_sms_code_login_question_tv"));
        mTimeOver = childView.findViewById(ResUtils.getId(getActivity(), "supreme_sms_code_login_time_over_text"));
        mTimeOver.setVisibility(View.GONE);

        mTimeText.setText("60s");

        mLogoTextview.setVisibility(View.GONE);

        initListener();
    }

    private String changePhoneNumber() {
        // A changed number takes precedence over the stored login number. The result is grouped
        // 3-4-rest, e.g. "12345678901" becomes "123 4567 8901". A non-empty number shorter than 7
        // characters makes substring throw.
        String phoneNumber = SdkManager.getInstance().getLoginCachesModel().getChangeNumber();
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = SdkManager.getInstance().getLoginCachesModel().getPhoneNumber();
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        prePhoneNumber = phoneNumber;
        return phoneNumber.substring(0, 3) + " " + phoneNumber.substring(3, 7) + " " + phoneNumber.substring(7);
    }

    private void initListener() {
        mTimeOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend text is visible only after the count reached 0, when the previous
                // chain has already stopped reposting. So a new post here does not run two chains
                // at once.
                mNPresenter.isLogging = false;
                mNPresenter.getPhoneCode();
                SdkManager.getInstance().sendAccountEvent("event_login_phone_code_reget_click", "0", "");

                mTimeText.setTextColor(ResUtils.getColorValue(getActivity(), "supreme_login_text_color_BFBFBE"));

                if (mNPresenter.isShowTime()) {
                    mHandler.postDelayed(mRunnable, 1000);
                    mCount = 60;
                    mTimeText.setText("60s");
                    mTimeText.setVisibility(View.VISIBLE);
                    mTimeOver.setVisibility(View.GONE);
                }

            }
        });

        mSmsCodeEditText.setOnInputListener(new SupremeVerificationCodeInputView.OnInputListener() {
            @Override
            public void onInput() {
            }

            @Override
            public void onComplete(String code) {
                // The keyboard is hidden first; then the complete code goes to the presenter for
                // login.
                Utils.hideSoftInput(getActivity(), mSmsCodeEditText.getRootView());
                mNPresenter.codeLogin(code);
                SdkManager.getInstance().sendAccountEvent("event_login_phone_code_input", "0", "");
            }
        });

        mQuestionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forget-password domain in a portrait web page, and does nothing if the
                // domain is empty.
                String pwdDomain = HttpHelper.getInstance().getForgetPwdDomain();
                if (TextUtils.isEmpty(pwdDomain)) {
                    return;
                }
                GSWebModule.getInstance().setPortrait(true);
                GSWebModule.getInstance().startWebWithTitle(getActivity(), pwdDomain, 2);
            }
        });
    }

    @Override
    void createPresenter() {
        mNPresenter = new SmsCodePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_sms_code_login_layout");
    }

    @Override
    public void backPress() {
        super.backPress();
        // Clears any partly typed code so it is empty if the page is shown again.
        mSmsCodeEditText.clearCode();
        SdkManager.getInstance().sendAccountEvent("event_login_phone_code_return_click", "0", "");
    }

    @Override
    public void goToSmsCodePage() {

    }

    @Override
    protected boolean showCloseImage() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        // Removes pending ticks so the Runnable no longer touches this view's widgets after
        // teardown.
        stopCountDown();
        SdkManager.getInstance().sendAccountEvent("event_login_phone_code_window_shut", "0", "");
    }
}
