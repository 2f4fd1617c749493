/*
 * Runs the phone-number login dialog, where a user enters a number to get an SMS code or picks
 * another login option. openView resets the dialog each time it opens. initChildView binds the
 * views and lays out the presenter's third-party options by how many there are: none hides them,
 * one or two fill fixed left and right slots, and three or more go in a horizontal RecyclerView.
 * initListener wires the get-code button, the option clicks and a watcher that groups the number
 * as 3-4-4 digits. While the privacy box is unchecked, each action except the account page first
 * opens a privacy dialog whose confirm callback checks the box and resumes the chosen action.
 */
package com.fenletix.supremesdk.view.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.listener.PhoneOrCodeView;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ToastManager;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.PhoneCodePresenter;
import com.fenletix.supremesdk.view.adapter.HorizontalAdapter;
import com.fenletix.supremesdk.view.adapter.HorizontalSpaceItemDecoration;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.List;

public class PhoneCodeDialogView extends BaseLoginDialogView<PhoneOrCodeView, PhoneCodePresenter> implements PhoneOrCodeView {

    private EditText mPhoneEditText;

    private SupremeCustomButton mGetCodeButton;

    private View mLoginOtherTips;

    private View mLoginOthersContent;

    private View mButtonMarginBottom;

    private View mButtonMarginTop;

    private View mButtonMarginBottomSecond;

    private View mButtonMarginTopSecond;

    private View mLoginOthersParent;

    private ImageView mShowFirstText;

    private ImageView mShowSecondText;

    private ImageView mShowThirdText;

    private HorizontalAdapter mHorizontalAdapter;

    private RecyclerView mRecyclerView;

    private LinearLayout mPhoneEditTextParent;

    private LinearLayout mLessTwoTypeParentLl;

    private TextView mLessTwoTypeLeftTv;

    private ImageView mLessTwoTypeLeftIv;

    private TextView mLessTwoTypeRightTv;

    private ImageView mLessTwoTypeRightIv;

    private View mLessTwoTypeMiddleView;

    private RelativeLayout mPhoneOrAccountLoginTypeRl;
    private RelativeLayout mQQLoginTypeRl;
    private RelativeLayout mWechatTypeRl;

    private ImageView mAccountImage;

    @Override
    public void init(View contentView) {
        super.init(contentView);
    }

    @Override
    public void openView() {
        // Sends the show event, then initializes the presenter with the activity before any view
        // state is reset.
        SdkManager.getInstance().sendAccountEvent("event_login_phone_window_show","0","");
        mNPresenter.init(getActivity());

        // The back image is only ever made visible here, never hidden, so it keeps whatever state
        // the base class gave it when neither condition holds.
        if (showBackImage()|| SdkActionDelegate.getAutoHistoryModel(getActivity())!=null){
            mBackImageView.setVisibility(View.VISIBLE);
        }

        if (mPhoneEditText != null) {
            // Clearing the field fires the phone TextWatcher, which formats the empty text and
            // clears the error background. The next line then puts the normal background back.
            mPhoneEditText.setText("");
        }
        changeViewBackground(mPhoneEditTextParent,"supreme_all_edit_normal_bg");
        // The box is pre-checked only when the SDK flag is set; otherwise it keeps its current
        // state.
        if (SdkManager.getInstance().isLoginOtherPrivacyCheck()){
            mPrivacyCheckBox.setChecked(true);
        }
    }




    /**
     * 显示之前的登录方式
     */
    private void showPreLoginType() {
        // Takes the last history entry as the most recent login. Types 2, 3 and 4 show the first,
        // second and third marker alone; any other type, or an empty list, hides all three.
        List<HistoryAccountModel> list = SdkActionDelegate.getNewVersionHistory(getActivity());
        if (list.size()>0){
            HistoryAccountModel currentModel = list.get(list.size()-1);
            if (currentModel.getType()==2){
                mShowFirstText.setVisibility(View.VISIBLE);
                mShowSecondText.setVisibility(View.INVISIBLE);
                mShowThirdText.setVisibility(View.INVISIBLE);
            } else if (currentModel.getType()==3){
                mShowFirstText.setVisibility(View.INVISIBLE);
                mShowSecondText.setVisibility(View.VISIBLE);
                mShowThirdText.setVisibility(View.INVISIBLE);
            }else if (currentModel.getType()==4){
                mShowFirstText.setVisibility(View.INVISIBLE);
                mShowSecondText.setVisibility(View.INVISIBLE);
                mShowThirdText.setVisibility(View.VISIBLE);
            }else {
                mShowFirstText.setVisibility(View.INVISIBLE);
                mShowSecondText.setVisibility(View.INVISIBLE);
                mShowThirdText.setVisibility(View.INVISIBLE);
            }
        }else {
            mShowFirstText.setVisibility(View.INVISIBLE);
            mShowSecondText.setVisibility(View.INVISIBLE);
            mShowThirdText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    void initChildView(View contentView) {
        super.initChildView(contentView);

        // Each view id is looked up by resource name through ResUtils at runtime rather than
        // through a generated R constant.
        mPhoneEditText = (EditText) contentView.findViewById(ResUtils.getId(getActivity(), "supreme_phone_number_edittext"));
        mPhoneEditTextParent = (LinearLayout) contentView.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_edit_parent_ll"));
        mGetCodeButton = (SupremeCustomButton) contentView.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_button"));

        mLoginOthersParent = contentView.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_others_parent"));
        mButtonMarginBottom = contentView.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_button_margin_bottom_view"));

        mLessTwoTypeParentLl = contentView.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_less_two_parent_ll"));
        mLessTwoTypeLeftTv = contentView.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_less_two_login_left_tv"));
        mLessTwoTypeLeftIv = contentView.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_less_two_login_left_iv"));
        mLessTwoTypeRightTv = contentView.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_less_two_login_right_tv"));
        mLessTwoTypeRightIv = contentView.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_less_two_login_right_iv"));
        mLessTwoTypeMiddleView = contentView.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_less_two_login_middle_view"));

        // 获取RecyclerView并设置水平方向布局管理器
        mRecyclerView = contentView.findViewById(ResUtils.getId(getActivity(), "supreme_choose_login_rv"));
        // The adapter is built whatever the option count, because initListener always sets its
        // item listener; if it were skipped for fewer than three options, that call would fail.
        mHorizontalAdapter = new HorizontalAdapter(getActivity(),mNPresenter.getThirdModelList());
        // Picks a layout by option count. For example, a list of two hides the RecyclerView parent
        // and the bottom spacer and shows both fixed slots.
        if (mNPresenter.getThirdModelList().isEmpty()) {
            // 隐藏第三方登陆按钮
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.VISIBLE);
            mLessTwoTypeParentLl.setVisibility(View.GONE);
        } else if(mNPresenter.getThirdModelList().size() == 1){

            // With one option, the right text, right icon and middle divider are hidden, so only
            // the left slot is shown.
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.GONE);
            mLessTwoTypeParentLl.setVisibility(View.VISIBLE);
            mLessTwoTypeRightTv.setVisibility(View.GONE);
            mLessTwoTypeRightIv.setVisibility(View.GONE);
            mLessTwoTypeMiddleView.setVisibility(View.GONE);

            // The slot label comes from the presenter's name for the login type int, and the icon
            // comes from the model's resource id.
            String loginName = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
            mLessTwoTypeLeftTv.setText(loginName);

            mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));
        }else if (mNPresenter.getThirdModelList().size() == 2){
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.GONE);
            mLessTwoTypeParentLl.setVisibility(View.VISIBLE);

            String loginNameFirst = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
            mLessTwoTypeLeftTv.setText(loginNameFirst);

            mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));

            String loginNameSecond = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(1).getLoginTypeInt());
            mLessTwoTypeRightTv.setText(loginNameSecond);

            mLessTwoTypeRightIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(1).getThirdViewResId()));
        }else {
            // Three or more options scroll in a horizontal list with the shared adapter. The item
            // spacing is 30 for exactly three options and 20 for more.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mHorizontalAdapter);

            if (mNPresenter.getThirdModelList().size() == 3) {
                mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getActivity(),30));
            }else {
                mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getActivity(),20));
            }
        }

        // Must run after every view above is bound and the adapter exists, since the listeners
        // dereference them.
        initListener();

        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // When this view attaches while a toast is showing on the activity's content root,
                // the toast is shown again with the same text inside this view's root parent. That
                // parent must be a FrameLayout, or the cast throws.
                if (ToastManager.getInstance().isToastShowing()) {
                    if (ToastManager.getInstance().getCurrentRootView().getId() == android.R.id.content) {
                        ToastManager.getInstance().showToast((FrameLayout) getRootView().getParent(),ToastManager.getInstance().getContent());
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });
    }

    private void initListener() {
        mHorizontalAdapter.setItemChooseListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int choosePostion) {
                // The position indexes the same presenter list the adapter was built from.
                ThirdModel currentModel = mNPresenter.getThirdModelList().get(choosePostion);
                // Type 1000 only opens the more-login page and does not become the current model.
                if (currentModel.getLoginTypeInt() == 1000){
                    showMoreLoginPage();
                    return;
                }
                // Stored before the privacy check so the dialog's confirm callback can read it
                // back through getCurrentModel.
                mNPresenter.setCurrentModel(currentModel);
                if (currentModel.getLoginTypeInt()==2){
                    //account
                    SdkManager.getInstance().sendAccountEvent("event_login_pass_click","0","");
                    // Type 2 opens the account page directly and skips the privacy check.
                    showAccountPage();
                }else {
                    // With privacy unchecked, the dialog uses the account content, and the type is
                    // recorded as a string in mThirdLoginType.
                    if (!mCheckedPrivacy){
                        processPrivacyDialogClick(false);
                        mNPresenter.mThirdLoginType = String.valueOf(currentModel.getLoginTypeInt());
                    }else {
                        // Type 3 goes to the QQ login and type 4 to the WeChat login. Any other
                        // type runs the model's own click handler, if it has one, with a null
                        // view.
                        if (currentModel.getLoginTypeInt()==3){
                            mNPresenter.qqLogin();
                        }else if (currentModel.getLoginTypeInt()==4){
                            mNPresenter.wechatLogin();
                        }else if (currentModel.getLoginClick() != null) {
                            currentModel.getLoginClick().onClick(null);
                        }
                    }
                }

            }
        });

        mGetCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes all whitespace, including the spaces added by the formatter, so "138
                // 1234 5678" becomes "13812345678".
                final String phoneNumber = mPhoneEditText.getText().toString().replaceAll("\\s+","");

                // An empty number shows a toast, marks the field with the error background and
                // stops before the privacy check.
                if (TextUtils.isEmpty(phoneNumber)) {
                    showToast(ResUtils.getString(getActivity(), "phone_login_number_null_tips_text"));
                    changeEditBackground(mPhoneEditTextParent,true);
                    return;
                }

                // Validation is done by the presenter, not by isMatch in this class.
                if (!mNPresenter.checkPhoneNumberIsRight(phoneNumber)) {
                    showToast(ResUtils.getString(getActivity(), "phone_login_number_error_tips_text"));
                    changeEditBackground(mPhoneEditTextParent,true);
                    return;
                }

                // Without privacy consent, the code request waits for the dialog, whose confirm
                // callback reads the field again.
                if (!mCheckedPrivacy){
                    processPrivacyDialogClick(true);
                }else {
                    SdkManager.getInstance().sendAccountEvent("event_login_phone_code_get","","");
                    mNPresenter.getPhoneCode(phoneNumber);
                }
            }
        });

        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            // previousText and previousCursorPosition are taken before each edit so the cursor can
            // be placed after reformatting.
            private String previousText;
            private int previousCursorPosition;
            private boolean isFormatting = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
                previousCursorPosition = mPhoneEditText.getSelectionEnd(); // 保存修改前的光标位置
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every change, including the formatter's own setText, so any edit clears
                // the error background.
                changeEditBackground(mPhoneEditTextParent,false);

                // setText below fires this watcher again synchronously; the flag makes that nested
                // call return at once instead of recursing.
                if (isFormatting) {
                    return; // 防止递归调用
                }

                isFormatting = true;

                // Only spaces are removed, so any other characters stay and are counted as
                // positions in the grouping.
                String phoneNumber = editable.toString().replaceAll(" ", ""); // 移除所有空格
                StringBuilder formattedNumber = new StringBuilder();

                // 遍历原始输入的手机号，逐个字符处理
                for (int i = 0; i < phoneNumber.length(); i++) {
                    // A space goes in before indexes 3 and 7, so "13812345678" becomes "138 1234
                    // 5678". There is no length cap: extra digits join the last group.
                    if (i == 3 || i == 7) {
                        formattedNumber.append(" "); // 在第3位和第7位后添加空格
                    }
                    formattedNumber.append(phoneNumber.charAt(i)); // 添加当前字符
                }

                String formattedPhoneNumber = formattedNumber.toString();
                mPhoneEditText.setText(formattedPhoneNumber); // 更新EditText的文本内容

                // 计算新的光标位置
                int newCursorPosition = calculateCursorPosition(
                        previousText,
                        formattedPhoneNumber,
                        previousCursorPosition
                );

                // 设置新的光标位置
                newCursorPosition = Math.max(0, Math.min(newCursorPosition, formattedPhoneNumber.length()));
                // The position is clamped to 0 through the text length so setSelection cannot go
                // out of range.
                mPhoneEditText.setSelection(newCursorPosition);

                // Cleared only after setText and setSelection are done, so the nested watcher
                // calls they cause are ignored.
                isFormatting = false;

            }
        });

        mLessTwoTypeLeftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left slot always maps to list index 0 and the right slot to index 1. The
                // right views are only visible when the list holds two entries.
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
            public void onClick(View view) {
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(1));
            }
        });
        mLessTwoTypeRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(1));
            }
        });

        // A base-class helper that switches the parent's background as the edit field gains or
        // loses focus.
        checkEditFocusStateAndChangeBg(mPhoneEditText,mPhoneEditTextParent);
    }

    private void processPrivacyDialogClick(final boolean isPhoneChoose) {
        // A phone code request uses the phone privacy text; third-party options use the account
        // privacy text.
        PrivacyContentModel privacyContentModel = null;
        if (isPhoneChoose){
            privacyContentModel = mNPresenter.createPrivacyDialogPhoneContentModel();
        }else {
            privacyContentModel = mNPresenter.createPrivacyDialogAccountContentModel();
        }
        // The first listener does nothing. The second is the confirm path that checks the box and
        // runs the pending action.
        mNPresenter.createPrivacyNewDialog(privacyContentModel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the box here means later clicks pass the privacy check without the
                // dialog.
                mPrivacyCheckBox.setChecked(true);

                if (isPhoneChoose){
                    // The number is read again at confirm time with whitespace removed, not
                    // carried over from the click that opened the dialog.
                    final String phoneNumber = mPhoneEditText.getText().toString().replaceAll("\\s+","");
                    mNPresenter.getPhoneCode(phoneNumber);
                }else {
                    // Relies on setCurrentModel having been called in the item listener before
                    // this dialog was shown.
                    if (mNPresenter.getCurrentModel().getLoginTypeInt() == 3){
                        mNPresenter.qqLogin();
                    }else if (mNPresenter.getCurrentModel().getLoginTypeInt() == 4){
                        mNPresenter.wechatLogin();
                    }else if (mNPresenter.getCurrentModel().getLoginClick() != null) {
                        mNPresenter.getCurrentModel().getLoginClick().onClick(null);
                    }
                }

                // Resets the presenter's logging flag once the chosen action has been dispatched.
                mNPresenter.isLogging = false;
            }
        });
    }

    /**
     * Hook called on a privacy text click; it only sends an analytics event.
     */
    @Override
    protected void privacyClick() {
        SdkManager.getInstance().sendAccountEvent("event_login_phone_privacy_click","","");
    }

    /**
     * Hook called when the privacy box is checked; it only sends an analytics event.
     */
    @Override
    protected void privacyChecked() {
        SdkManager.getInstance().sendAccountEvent("event_login_phone_privacy_choose","0","");
    }

    @Override
    void createPresenter() {
        // The presenter gets this view as its PhoneOrCodeView callback target.
        mNPresenter = new PhoneCodePresenter(this);
    }

    @Override
    public int getLayoutId() {
        // The layout is resolved by resource name, like the view ids.
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_phone_login_layout");
    }

    /**
     * PhoneOrCodeView callback that opens the SMS code page.
     */
    @Override
    public void goToSmsCodePage() {
        showSmsCodePage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The close event is sent after the base class has finished its teardown.
        SdkManager.getInstance().sendAccountEvent("event_login_phone_window_shut","0","");
    }

    // 定义校验手机号的正则表达式，这里假设手机号为11位数字
    public boolean isMatch(String phoneNumber) {
        // Matches exactly 11 digits and nothing else, so a formatted value with spaces such as
        // "138 1234 5678" does not match.
        String phoneRegex = "^\\d{11}$";
        return phoneNumber.matches(phoneRegex);
    }

    /**
     * Maps the old cursor to a place in the reformatted text by counting the digits before it and
     * adding one position for each group space those digits pass.
     */
    private int calculateCursorPosition(String previousText, String currentText, int previousCursorPosition) {
        // 统计修改前光标之前的数字个数
        int digitCount = 0;
        for (int i = 0; i < previousCursorPosition && i < previousText.length(); i++) {
            if (Character.isDigit(previousText.charAt(i))) {
                digitCount++;
            }
        }

        // 第3位和第7位数字后各有一个空格
        int newCursorPosition = digitCount;
        // Moving past the 3rd digit adds the first space: 4 digits before the cursor give position
        // 5.
        if (digitCount > 3) {
            newCursorPosition++;
        }
        // Moving past the 7th digit adds the second space: 8 digits give position 10.
        if (digitCount > 7) {
            newCursorPosition++;
        }

        // 特别处理删除字符的情况
        if (previousText.length() > currentText.length()) {
            // 光标位于空格之后时退回到空格之前
            if (newCursorPosition > 0 && newCursorPosition <= currentText.length() && currentText.charAt(newCursorPosition - 1) == ' ') {
                // When text was removed and the new position falls just after a space, the cursor
                // steps back before that space. For example, in "138 1234" position 4 becomes 3.
                newCursorPosition--;
            }
        }

        // The caller clamps this value to the formatted text length before using it.
        return newCursorPosition;
    }

}
