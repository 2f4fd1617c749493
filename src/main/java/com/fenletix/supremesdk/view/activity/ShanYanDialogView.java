/*
 * Shows the one-tap phone-number login dialog: a cached phone number, a main login button, and the
 * other login methods from the presenter's third-model list. Those methods appear as one or two
 * labelled icons, or as a horizontal RecyclerView when there are three or more. Every login path
 * except account login first requires the privacy box inherited from the base view to be ticked.
 * Otherwise a privacy dialog is shown, and its agree button ticks the box and finishes the login
 * that was waiting. initChildView builds the layout and listeners once, openView refreshes state
 * each time the dialog is shown, and presenter callbacks such as showPhoneNumber update the number
 * and privacy text.
 */
package com.fenletix.supremesdk.view.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.listener.ShanYanView;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ToastManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.ShanYanPresenter;
import com.fenletix.supremesdk.view.adapter.HorizontalAdapter;
import com.fenletix.supremesdk.view.adapter.HorizontalSpaceItemDecoration;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

public class ShanYanDialogView extends BaseLoginDialogView<ShanYanView, ShanYanPresenter> implements ShanYanView {
    // 用于外观
    private ImageView mAccountImage;
    /**
     * Shows the one-tap number, first from the login cache and later from showPhoneNumber.
     */
    private TextView mPhoneNumberTextView;

    private ImageView mPhoneEditImageView;
    /**
     * Tapping this row opens the phone-code page instead of one-tap login.
     */
    private RelativeLayout mPhoneEditRl;

    private TextView mShowPrivacyView;

    private SupremeCustomButton mLoginButton;

    private ImageView mShowFirstText;
    private ImageView mShowSecondText;
    private ImageView mShowThirdText;

    /**
     * Created for every list size, but attached to mRecyclerView only when there are three or more
     * login methods.
     */
    private HorizontalAdapter mHorizontalAdapter;
    private RecyclerView mRecyclerView;

    private RelativeLayout mPhoneOrAccountLoginTypeRl;
    private RelativeLayout mWechatTypeRl;
    private RelativeLayout mQQLoginTypeRl;
    /**
     * Hidden whenever the list has two or fewer entries, where the two-slot row is used instead.
     */
    private RelativeLayout mLoginOthersParent;

    // 其他登录方式少于2时的登录UI
    private LinearLayout mLessTwoTypeParentLl;
    private TextView mLessTwoTypeLeftTv;
    private ImageView mLessTwoTypeLeftIv;
    private TextView mLessTwoTypeRightTv;
    private ImageView mLessTwoTypeRightIv;
    private View mLessTwoTypeMiddleView;

    private View mButtonTopView;
    /**
     * Spacer below the login button, made visible only when there are no other login methods.
     */
    private View mButtonMarginBottom;


    @Override
    void initChildView(View childView) {
        super.initChildView(childView);
        // Fills in the cached number straight away. The presenter callback showPhoneNumber may
        // replace it later.
        mPhoneNumberTextView = childView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_phone_number_text"));
        mPhoneNumberTextView.setText(SdkManager.getInstance().getLoginCachesModel().getShanYanNumber());
        // The "phone get" event is sent as soon as the view is built, before any presenter
        // callback arrives.
        SdkManager.getInstance().sendAccountEvent("event_login_oneclick_phone_get", "0", "");

        mLoginButton = childView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_button"));
        mPhoneEditImageView = childView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_phone_number_iv"));

        mLoginOthersParent = childView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_others_parent"));
        mButtonMarginBottom = childView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_button_margin_bottom_view"));

        mRecyclerView = childView.findViewById(ResUtils.getId(getActivity(), "supreme_choose_login_rv"));

        mPhoneEditRl = childView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_phone_number_rl"));

        mLessTwoTypeParentLl = childView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_parent_ll"));
        mLessTwoTypeLeftTv = childView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_left_tv"));
        mLessTwoTypeLeftIv = childView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_left_iv"));

        mLessTwoTypeRightTv = childView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_right_tv"));
        mLessTwoTypeRightIv = childView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_right_iv"));

        mLessTwoTypeMiddleView = childView.findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_middle_view"));

        // The adapter is built even for short lists because initListener sets its choose listener
        // unconditionally. Without it, that call would throw.
        mHorizontalAdapter = new HorizontalAdapter(getActivity(), mNPresenter.getThirdModelList());
        // The layout depends on the list size. With 0 entries everything is hidden and the spacer
        // shown. With 1 only the left slot is shown, with 2 both slots, and with 3 or more the
        // horizontal list is used.
        if (mNPresenter.getThirdModelList().isEmpty()) {
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.VISIBLE);
            mLessTwoTypeParentLl.setVisibility(View.GONE);
        } else if (mNPresenter.getThirdModelList().size() == 1) {
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.GONE);

            mLessTwoTypeParentLl.setVisibility(View.VISIBLE);

            // With a single method, the right slot and the middle divider are hidden, so only
            // entry 0 can be tapped.
            mLessTwoTypeRightTv.setVisibility(View.GONE);
            mLessTwoTypeRightIv.setVisibility(View.GONE);

            mLessTwoTypeMiddleView.setVisibility(View.GONE);

            // The label comes from the presenter's mapping of the login type int, and the icon
            // from the model's view resource id.
            String leftLoginName = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
            mLessTwoTypeLeftTv.setText(leftLoginName);
            mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));
        } else if (mNPresenter.getThirdModelList().size() == 2){
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.GONE);

            mLessTwoTypeParentLl.setVisibility(View.VISIBLE);

            String leftLoginName = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
            mLessTwoTypeLeftTv.setText(leftLoginName);
            mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));

            String rightLoginName = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(1).getLoginTypeInt());
            mLessTwoTypeRightTv.setText(rightLoginName);
            mLessTwoTypeRightIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(1).getThirdViewResId()));
        } else {
            // With three or more entries the methods scroll horizontally. Exactly three get
            // 30-unit spacing; four or more get 20, so five entries use 20.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(mHorizontalAdapter);
            if (mNPresenter.getThirdModelList().size() == 3) {
                mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getActivity(), 30.0F));
            } else {
                mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getActivity(), 20.0F));
            }
        }

        String shanYanOperator = SdkManager.getInstance().getLoginCachesModel().getShanYanName();
        String shanYanUrl = SdkManager.getInstance().getLoginCachesModel().getShanYanUrl();
        // The privacy text is replaced only when both the operator name and the URL are non-empty.
        // The name is wrapped in 《》, so "X" becomes "《X》".
        if (!TextUtils.isEmpty(shanYanOperator) && !TextUtils.isEmpty(shanYanUrl)) {
            changePrivacyContent("《" + shanYanOperator + "》", shanYanUrl, "event_login_oneclick_privacy_choose");
        }

        // Must run after all the view lookups above, since it dereferences those fields.
        initListener();

        childView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // On reattach, a toast that was showing against the activity's
                // android.R.id.content root is shown again with the same text. It is placed on
                // this root view's parent, which is cast to FrameLayout.
                if (ToastManager.getInstance().isToastShowing()) {
                    // 表明在登录页面展示的时候，需要重新调用一次
                    if (ToastManager.getInstance().getCurrentRootView().getId() == android.R.id.content) {
                        ToastManager.getInstance().showToast(((FrameLayout) getRootView().getParent()), ToastManager.getInstance().getContent());
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    @Override
    protected String getViewName() {
        return ViewManager.SHAN_YAN_CLASS_NAME;
    }

    /**
     * Wires the adapter items, the one-tap button, the phone row and the four two-slot views. All
     * of them route to login through the presenter.
     */
    private void initListener() {
        mHorizontalAdapter.setItemChooseListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int position) {
                // The position indexes the same presenter list the adapter was built from.
                ThirdModel thirdModel = mNPresenter.getThirdModelList().get(position);
                // 1000：更多登录方式
                if (thirdModel.getLoginTypeInt() == 1000) {
                    showMoreLoginPage();
                } else {
                    // The current model is stored before the privacy check so the dialog's agree
                    // callback can read it through getCurrentModel.
                    mNPresenter.setCurrentModel(thirdModel);
                    // 2：账号登录
                    if (thirdModel.getLoginTypeInt() == 2) {
                        // Account login (type 2) skips the privacy check entirely.
                        SdkManager.getInstance().sendAccountEvent("event_login_pass_click", "0", "");
                        showAccountPage();
                    } else {
                        // 判断是否需要弹出协议
                        if (!mCheckedPrivacy) {
                            processPrivacyDialog(false);
                            // 弹出后记录选择的登录方式后返回
                            mNPresenter.mThirdLoginType = String.valueOf(thirdModel.getLoginTypeInt());
                            return;
                        }
                        // Type 3 starts QQ login and type 4 WeChat. Any other type runs the
                        // model's own click listener with a null view, or does nothing if it has
                        // none.
                        if (thirdModel.getLoginTypeInt() == 3) {
                            mNPresenter.qqLogin();
                        } else if (thirdModel.getLoginTypeInt() == 4) {
                            mNPresenter.wechatLogin();
                        }else {
                            if (thirdModel.getLoginClick() != null){
                                thirdModel.getLoginClick().onClick(null);
                            }
                        }
                    }
                }
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click event is logged on every tap, before the privacy check decides whether
                // login starts.
                SdkManager.getInstance().sendAccountEvent("event_login_oneclick_click", "0", "");
                if (!mCheckedPrivacy) {
                    // 如果没有勾选隐私协议，则弹出协议弹窗
                    processPrivacyDialog(true);
                } else {
                    mNPresenter.shanYanLogin();
                }
            }
        });
        mPhoneEditRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneCodePage();
            }
        });
        String shanYanOperator = SdkManager.getInstance().getLoginCachesModel().getShanYanName();
        String shanYanUrl = SdkManager.getInstance().getLoginCachesModel().getShanYanUrl();
        if (!TextUtils.isEmpty(shanYanOperator) && !TextUtils.isEmpty(shanYanUrl)) {
            changePrivacyContent("《" + shanYanOperator + "》", shanYanUrl, "event_login_oneclick_privacy_choose");
        }

        // The left icon and label both act on entry 0, and the right pair on entry 1. They are
        // attached for every list size, but the views are GONE when their entry does not exist.
        mLessTwoTypeLeftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(0));
            }
        });

        mLessTwoTypeLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(1));
            }
        });
    }

    /**
     * isPhoneChoose is true when called from the one-tap button and false when called from a list
     * item. It picks the dialog content and decides which login the agree button starts.
     */
    private void processPrivacyDialog(final boolean isPhoneChoose) {
        PrivacyContentModel privacyContentModel;
        if (isPhoneChoose) {
            privacyContentModel = mNPresenter.createPrivacyDialogPhoneContentModel();
        } else {
            privacyContentModel = mNPresenter.createPrivacyDialogAccountContentModel();
        }
        mNPresenter.createPrivacyNewDialog(privacyContentModel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disagree button only logs an event, and only for the one-tap path. The
                // third-party path does nothing on disagree.
                if (isPhoneChoose) {
                    SdkManager.getInstance().sendAccountEvent("event_login_oneclick_privacy_tips_disagree", "0", "");
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inherited privacy checkbox is ticked before starting the login that was
                // waiting on consent.
                mPrivacyCheckBox.setChecked(true);
                if (isPhoneChoose) {
                    mNPresenter.shanYanLogin();
                } else {
                    // Uses the model stored in choosePosition and dispatches on the same type ids:
                    // 3 starts QQ, 4 starts WeChat, and any other type uses its own click
                    // listener.
                    if (mNPresenter.getCurrentModel().getLoginTypeInt() == 3) {
                        mNPresenter.qqLogin();
                    } else if (mNPresenter.getCurrentModel().getLoginTypeInt() == 4) {
                        mNPresenter.wechatLogin();
                    } else if (mNPresenter.getCurrentModel().getLoginClick() != null) {
                        mNPresenter.getCurrentModel().getLoginClick().onClick(null);
                    }
                }
                mNPresenter.isLogging = false;
            }
        });

    }

    @Override
    protected void privacyChecked() {
        // Hook from the base view, run when the privacy box is ticked.
        SdkManager.getInstance().sendAccountEvent("event_login_oneclick_privacy_choose", "0", "");
    }

    @Override
    protected void privacyClick() {
        // Unlike the other events here, this one passes an empty second argument instead of "0".
        SdkManager.getInstance().sendAccountEvent("event_login_oneclick_privacy_click", "", "");
    }


    @Override
    public void init(View root) {
        super.init(root);
    }

    @Override
    public void openView() {
        // Runs on every show, while initChildView runs only once. The layout branch chosen there
        // is not recomputed here.
        SdkManager.getInstance().sendAccountEvent("event_login_oneclick_window_show", "0", "");
        mNPresenter.init(getActivity());

        if (mHorizontalAdapter != null) {
            // Redraws the horizontal list from the presenter's list after init. The null check
            // covers openView running before initChildView.
            mHorizontalAdapter.notifyDataSetChanged();
        }

        // The back arrow is only ever made visible here, never hidden. It appears if the base view
        // allows it or an auto-history record exists.
        if (showBackImage() || SdkActionDelegate.getAutoHistoryModel(getActivity()) != null) {
            // 如果有自动记录，则允许用户返回
            mBackImageView.setVisibility(View.VISIBLE);
        }

        // Pre-ticks the box when SdkManager's one-tap privacy flag is set. The box is never
        // unticked here.
        if (SdkManager.getInstance().isShanYanPrivacyCheck()) {
            mPrivacyCheckBox.setChecked(true);
        }
    }

    @Override
    void createPresenter() {
        mNPresenter = new ShanYanPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_shanyan_login_layout");
    }

    @Override
    public void showPhoneNumber(String number, String operator, String url) {
        // Unlike initChildView, this applies the operator and URL without checking whether they
        // are empty.
        mPhoneNumberTextView.setText(number);
        changePrivacyContent("《"+operator+"》",url, "event_login_oneclick_privacy_choose");
    }

    @Override
    public void goToNextPage() {

    }

    @Override
    public void showDialogPrivacyContent(String privacyShow, String content) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shut event is sent after the base class has finished its own teardown.
        SdkManager.getInstance().sendAccountEvent("event_login_oneclick_window_shut", "0", "");
    }
}
