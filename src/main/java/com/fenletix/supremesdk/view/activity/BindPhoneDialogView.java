/*
 * Runs the phone-binding dialog: it takes a phone number and an SMS code, asks the presenter to
 * send a code, then asks it to bind the pair. A tap on the get-code label starts a 60-second
 * cooldown in which mRunnable and mHandler share mCount: the runnable lowers it each second and
 * the main-looper handler redraws the label from it. Closing the dialog sets isDestroy, which
 * stops the countdown chain, and reports the cancel through the presenter. Analytics events are
 * sent on show, on each tap and on shut.
 */
package com.fenletix.supremesdk.view.activity;

import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.BindPhoneView;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.presenter.BindPhonePresenter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

public class BindPhoneDialogView extends BaseDialogView<BindPhoneView, BindPhonePresenter> implements BindPhoneView {

    private ImageView mCloseImage;

    private EditText mPhoneEditText;

    private EditText mSmsEditText;

    private TextView mGetCodeText;

    private SupremeCustomButton mBindButton;

    private LinearLayout mPhoneLinearLayout;

    private RelativeLayout mSmsCodeRelativeLayout;

    private Handler mHandler;

    /**
     * Seconds left in the cooldown, reset to 60 on each accepted get-code tap and read by both the
     * runnable and the handler.
     */
    private int mCount = 60;

    /**
     * Set by onDestroy; once true the runnable stops before reposting, so no further ticks run.
     */
    private boolean isDestroy = false;


    // Counts the SMS code cooldown down once a second and posts the remaining seconds to the handler.
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The decrement comes before the destroyed check, so mCount still drops by one on the
            // abandoned tick.
            mCount--;
            if (isDestroy) {
                return;
            }
            // Reposting only while above zero ends the chain by itself: from 60 the ticks send 59,
            // 58 down to 0, sixty messages in all, and the 0 tick posts nothing more.
            if (mCount > 0) {
                mHandler.postDelayed(this, 1000);
            }
            Message msg = Message.obtain();
            msg.what = mCount;
            mHandler.sendMessage(msg);
        }
    };

    @Override
    void initChildView(View view) {
        // The phone input is capped at 11 characters and the SMS code below at 6.
        InputFilter[] phoneFilters = {new InputFilter.LengthFilter(11)};
        mCloseImage = view.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_close_image"));
        mPhoneEditText = view.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_number_edittext"));
        mPhoneEditText.setFilters(phoneFilters);
        InputFilter[] smsFilters = {new InputFilter.LengthFilter(6)};
        mSmsEditText = view.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_sms_code_edittext"));
        mSmsEditText.setFilters(smsFilters);
        mGetCodeText = view.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_get_sms_code"));
        mBindButton = view.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_button"));
        mPhoneLinearLayout = view.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_parent_ll"));
        mSmsCodeRelativeLayout = view.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_sms_code_parent_rl"));
        mCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkManager.getInstance().sendAccountEvent("event_bind_phone_window_close_click","0","");
                backPress();
            }
        });

        mGetCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text doubles as the cooldown flag: while it shows a seconds count the
                // tap does nothing, so only one countdown runs at a time.
                if(mGetCodeText.getText().equals(ResUtils.getString(getActivity(),"bind_phone_get_sms_code"))){
                    String phoneNum = mPhoneEditText.getText().toString();
                    if(TextUtils.isEmpty(phoneNum)){
                        showToast(ResUtils.getString(getActivity(),"phone_login_number_null_tips_text"));
                        return;
                    }
                    mCount = 60;
                    // The label leaves the get-code text at once, so a second tap before the first
                    // tick is ignored too.
                    mGetCodeText.setText(String.valueOf(mCount) + "s");
                    SdkManager.getInstance().sendAccountEvent("event_bind_phone_window_getcode_click","0","");
                    mPresenter.getPhoneCode(phoneNum);
                    // The handler is built on the first accepted tap and reused by later
                    // countdowns; it runs on the main looper so handleMessage can change the
                    // label.
                    if(mHandler == null){
                        mHandler = new Handler(getActivity().getMainLooper()){
                            @Override
                            public void handleMessage(Message msg) {
                                // A what of 0 marks the final tick, which restores the get-code
                                // text and its color so the label accepts taps again.
                                if(msg.what == 0){
                                    mGetCodeText.setText(ResUtils.getString(getActivity(),"bind_phone_get_sms_code"));
                                    mGetCodeText.setTextColor(ResUtils.getColorValue(getActivity(),"supreme_text_btn_color"));
                                }else{
                                    // Other ticks show the current mCount, e.g. "59s", in the
                                    // input text color.
                                    mGetCodeText.setText(String.valueOf(mCount) + "s");
                                    mGetCodeText.setTextColor(ResUtils.getColorValue(getActivity(),"supreme_login_edit_text_color"));
                                }
                            }
                        };
                    }
                    // The first tick waits a second, so the label holds "60s" for one second
                    // before dropping.
                    mHandler.postDelayed(mRunnable,1000);
                }

            }
        });

        mBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is checked before the code, so with both empty only the phone prompt
                // appears.
                String phoneNum = mPhoneEditText.getText().toString();
                if(TextUtils.isEmpty(phoneNum)){
                    showToast(ResUtils.getString(getActivity(),"phone_login_number_null_tips_text"));
                    return;
                }
                String code = mSmsEditText.getText().toString();
                if(TextUtils.isEmpty(code)){
                    showToast(ResUtils.getString(getActivity(),"bind_phone_sms_code_not_null"));
                    return;
                }
                SdkManager.getInstance().sendAccountEvent("event_bind_phone_window_confirm_click","0","");
                mPresenter.bindPhone(phoneNum,code);
            }
        });

        checkEditFocusStateAndChangeBg(mPhoneEditText,mPhoneLinearLayout);
        checkEditFocusStateAndChangeBg(mSmsEditText,mSmsCodeRelativeLayout);
    }

    @Override
    public void backPress() {
        super.backPress();
        // Calling onDestroy here sets isDestroy, halting any running countdown, and sends the shut
        // event.
        onDestroy();
        // The presenter's login callback then receives code 3001 with a cancel message, after the
        // close steps above.
        mPresenter.loginCallBack(3001,"取消绑定");
    }

    @Override
    void createPresenter() {
        mPresenter = new BindPhonePresenter(this);
    }

    @Override
    public void endLoading() {
        // Loading ends by asking DialogManager to dismiss its dialog.
        DialogManager.getInstance().dismissSupremeDialog();
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_bind_phone_layout");
    }

    @Override
    public void openView() {
        SdkManager.getInstance().sendAccountEvent("event_bind_phone_window_show","0","");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        SdkManager.getInstance().sendAccountEvent("event_bind_phone_window_shut","0","");
    }
}
