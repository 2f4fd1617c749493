/*
 * Runs the real-name verification page: it collects a name and an ID number, checks them locally
 * and passes them to RealNamePresenter.realNameLogin. initChildView binds the widgets, builds the
 * tips text and then wires the listeners, so every field is bound before any listener touches it.
 * openView clears both fields and resets their backgrounds each time it is called. Opening,
 * confirming, returning and destroying each report a base event through SdkManager. The presenter
 * is built in createPresenter and reports back through the RealNameView interface; endLoading, for
 * example, dismisses the shared loading dialog.
 */
package com.fenletix.supremesdk.view.activity;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.RealNameView;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.presenter.RealNamePresenter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

public class RealNameDialogView extends BaseDialogView<RealNameView,RealNamePresenter> implements RealNameView {

    /**
     * 名字控件
     */
    private EditText mNameEditText;

    /**
     * 身份证号控件
     */
    private EditText mIdEditText;

    /**
     * 登录按钮
     */
    private SupremeCustomButton mLoginButton;

    /**
     * 返回
     */
    private ImageView mBackImage;

    /**
     * 提示文字
     */
    private TextView mTipsTextview;

    /**
     * Container around the back image; a tap on this container, not on the image itself, leads to
     * backPress.
     */
    private RelativeLayout mBackRelativeLayout;

    /**
     * 外层scrollview
     */
    private ScrollView mScrollView;

    @Override
    public void init(View rootView) {
        super.init(rootView);
    }

    @Override
    public void openView() {
        // Sent on every openView call, so reopening the page reports the show event again.
        SdkManager.getInstance().sendBaseEvent("event_law_verified_window_show", "0", "");

        // Both fields are emptied so a reopened page never shows a name or ID number entered
        // earlier.
        mNameEditText.setText("");
        mIdEditText.setText("");

        //切换背景
        changeViewBackground(mNameEditText,"supreme_all_edit_normal_bg");
        changeViewBackground(mIdEditText,"supreme_all_edit_normal_bg");
    }

    /**
     * 初始化子view
     */
    @Override
    void initChildView(View view) {
        mNameEditText = (EditText) view.findViewById(ResUtils.getId(getActivity(),
                "supreme_real_name_name_edittext"));
        mIdEditText = (EditText) view.findViewById(ResUtils.getId(getActivity(),
                "supreme_real_name_id_edittext"));
        mLoginButton = (SupremeCustomButton) view.findViewById(ResUtils.getId(getActivity(),
                "supreme_real_name_login_button"));
        mBackImage = (ImageView) view.findViewById(ResUtils.getId(getActivity(),
                "supreme_all_login_back_image"));
        mTipsTextview = (TextView) view.findViewById(ResUtils.getId(getActivity(),"supreme_real_name_tips_textview"));
        mBackRelativeLayout = (RelativeLayout) view.findViewById(ResUtils.getId(getActivity(),"supreme_all_login_back_image_rl"));
        // ScrollingMovementMethod lets the tips text scroll inside its own bounds when it is
        // longer than the view.
        mTipsTextview.setMovementMethod(new ScrollingMovementMethod());

        // The lookup is wrapped so any exception leaves mScrollView null; the touch listener in
        // refreshTips checks for null and then skips the intercept handling.
        try {
            mScrollView = (ScrollView) view.findViewById(ResUtils.getId(getActivity(),"supreme_real_name_scroller"));
        } catch (Exception e) {

        }

        // refreshTips reads both mTipsTextview and mScrollView, so it must run after they are
        // bound above.
        refreshTips();

        initListener();
    }

    /**
     * Builds the tips as a bold title line, a newline and an indented body, then installs the
     * nested-scroll touch handling.
     */
    private void refreshTips() {
        //富文本
        SpannableStringBuilder builder = new SpannableStringBuilder();

        //第一部分
        String titleText = ResUtils.getString(getActivity(),"real_name_login_content_title_tips_text");
        SpannableString titleSpannable = new SpannableString(titleText);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // The bold span covers the title from 0 to its length; EXCLUSIVE_EXCLUSIVE keeps it from
        // growing over text appended later, so the newline and the body stay normal weight.
        titleSpannable.setSpan(boldSpan, 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(titleSpannable);

        builder.append("\n");

        //第二部分
        String contentText = "  "+ResUtils.getString(getActivity(),"real_name_login_content_text");
        // The two leading spaces indent the first line of the body text.
        builder.append(contentText);
        mTipsTextview.setText(builder);

        //提示文字滚动时，不让外层scrollview拦截触摸事件
        mTipsTextview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mScrollView != null){
                    // While a finger is down or moving, the outer ScrollView is asked not to
                    // intercept, so a drag scrolls the tips instead of the page; on ACTION_UP
                    // interception is allowed again.
                    if (event.getAction() == MotionEvent.ACTION_UP){
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                    }else {
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Returning false leaves the event unconsumed, so the TextView's own scrolling
                // still handles it.
                return false;
            }
        });
    }

    @Override
    public void endLoading() {
        DialogManager.getInstance().dismissSupremeDialog();
    }

    private void initListener() {
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm event is sent before validation, so it is reported even when a check
                // below fails.
                SdkManager.getInstance().sendBaseEvent("event_law_verified_window_confirm_click", "0", "");
                //名字
                String nameString = mNameEditText.getText().toString().trim();
                // The name is trimmed, so input made only of spaces counts as empty and gets the
                // name-null message.
                if (TextUtils.isEmpty(nameString)) {
                    changeEditBackground(mNameEditText,true);
                    showToast(ResUtils.getString(getActivity(),
                            "supreme_real_name_name_null"));
                    return;
                }

                //身份证号
                String idString = mIdEditText.getText().toString().trim();
                // The ID is trimmed as well; an empty result marks the ID field and stops here.
                if (TextUtils.isEmpty(idString)) {
                    changeEditBackground(mIdEditText,true);
                    showToast(ResUtils.getString(getActivity(),
                            "supreme_real_name_id_null"));
                    return;
                }

                // Only a minimum length is enforced: a trimmed ID of 17 characters is rejected,
                // while 18 or more passes without its content being examined here.
                if(idString.length() < 18){
                    changeEditBackground(mIdEditText,true);
                    showToast(ResUtils.getString(getActivity(),
                            "supreme_real_name_id_format_error"));
                    return;
                }

                // Reached only when all three checks pass; the trimmed values are what reach the
                // presenter.
                mPresenter.realNameLogin(nameString,idString);
            }
        });

        mNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the name clears the error background that a failed confirm set on
                // this field.
                changeEditBackground(mNameEditText,false);
            }
        });

        mIdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                changeEditBackground(mIdEditText,false);
            }
        });
        mIdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A Done or unspecified IME action hides the keyboard; returning false lets the
                // default editor action still run.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    Utils.hideSoftInput(getActivity(), mIdEditText);
                }
                return false;
            }
        });
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPress();
            }
        });

        // Each field is passed as its own background target, so focus changes restyle the EditText
        // itself.
        checkEditFocusStateAndChangeBg(mNameEditText,mNameEditText);
        checkEditFocusStateAndChangeBg(mIdEditText,mIdEditText);
    }

    @Override
    public void backPress() {
        // The return event is sent before the base class handles the back action.
        SdkManager.getInstance().sendBaseEvent("event_law_verified_window_return_click", "0", "");
        super.backPress();
    }

    @Override
    void createPresenter() {
        mPresenter = new RealNamePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_real_name_login_layout");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shut event is sent after the base teardown has run.
        SdkManager.getInstance().sendBaseEvent("event_law_verified_window_shut", "0", "");
    }
}
