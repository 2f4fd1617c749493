/*
 * Shows a dialog that lists login methods from the presenter and sends each tapped item to the
 * matching login flow. sendData can supply a height that openView applies to the outer layout, so
 * it has to run before openView. openView first unticks privacy, then ticks it again if the SDK
 * manager holds an earlier agreement. For item types 3, 4, 6 and 7, login starts only when privacy
 * is ticked. Otherwise a privacy dialog appears, and its agree button saves the choice and resumes
 * the login for the model stored by setCurrentModel.
 */
package com.fenletix.supremesdk.view.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.listener.MoreLoginView;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.MoreLoginPresenter;
import com.fenletix.supremesdk.view.adapter.MoreLoginListAdapter;
import com.fenletix.supremesdk.view.widget.SupremeGradientBorderLinearLayout;

import java.util.Map;

public class MoreLoginDialogView extends BaseLoginDialogView<MoreLoginView, MoreLoginPresenter> implements MoreLoginView {

    private MoreLoginListAdapter mAdapter;
    private ListView mListView;
    /**
     * 最外层ll
     */
    private SupremeGradientBorderLinearLayout mParentLl;
    /**
     * 商家传递的dialogView新的高度
     */
    private int mNewHeight = 0;

    @Override
    public void init(View view) {
        super.init(view);
    }

    @Override
    public void sendData(Map map) {
        if (map != null && !map.isEmpty()) {
            // A non-empty map must hold a "height" key whose toString parses as an integer. A
            // missing key throws NullPointerException and text such as "600px" throws
            // NumberFormatException. A value of "600" gives 600, which openView later uses as a
            // pixel height.
            mNewHeight = Integer.valueOf(map.get("height").toString()).intValue();
        }
    }

    @Override
    public void openView() {
        SdkManager.getInstance().sendAccountEvent("event_login_options_window_show", "0", "");
        // The presenter is initialised with the activity before any privacy state is set on it.
        mNPresenter.init(getActivity());
        //不勾选隐私协议
        mNPresenter.setCheckPrivacy(false);
        //重新设置高度
        ViewGroup.LayoutParams layoutParams = mParentLl.getLayoutParams();
        // Zero means no height came through sendData. For example, sendData({"height":"600"}) sets
        // 600, while an empty or null map leaves 0 and the supreme_sdk_dp_320 dimension, resolved
        // to pixels, is used instead.
        if (mNewHeight != 0) {
            layoutParams.height = mNewHeight;
            Logger.showLogD("新的高度:" + mNewHeight);
        } else {
            int dimenValue = ResUtils.getDimenValue(getActivity(), "supreme_sdk_dp_320");
            Logger.showLogD("新的高度:" + dimenValue);
            layoutParams.height = dimenValue;
        }
        // Setting the params again is needed for the new height to take effect in layout.
        mParentLl.setLayoutParams(layoutParams);

        // This runs after the forced false above, so an agreement stored from an earlier dialog
        // takes precedence over the default of unticked.
        if (SdkManager.getInstance().isLoginOtherPrivacyCheck()) {
            //主动勾选隐私协议
            mNPresenter.setCheckPrivacy(true);
        }
    }

    @Override
    void initChildView(View view) {
        super.initChildView(view);
        mListView = view.findViewById(ResUtils.getId(getActivity(), "supreme_more_login_lv"));
        mParentLl = view.findViewById(ResUtils.getId(getActivity(), "supreme_more_login_parent_ll"));

        // The adapter is built on the presenter's list, so a position from the click callback
        // indexes that same list.
        mAdapter = new MoreLoginListAdapter(getActivity(), mNPresenter.getThirdModelList());
        mListView.setAdapter(mAdapter);

        mAdapter.setItemChooseListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int position) {
                //开启页面
                ThirdModel model = mNPresenter.getThirdModelList().get(position);
                // The model is stored so that the privacy dialog's agree handler knows which login
                // to resume after consent.
                mNPresenter.setCurrentModel(model);
                // Types 1 and 5 both go to the phone flow without any privacy check, and they send
                // events before and after the page switch.
                if (model.getLoginTypeInt() == 1 || model.getLoginTypeInt() == 5) {
                    //发送埋点
                    SdkManager.getInstance().sendAccountEvent("event_login_phone_click", "0", "");
                    // The view manager's isShanYanOpen flag picks showShanYanPage over the
                    // phone-code page.
                    if (SdkManager.getInstance().getViewManager().isShanYanOpen()) {
                        showShanYanPage();
                    } else {
                        showPhoneCodePage();
                    }
                    SdkManager.getInstance().sendAccountEvent("event_login_options_phone_click", "0", "");
                } else if (model.getLoginTypeInt() == 2) {
                    showAccountPage();
                    SdkManager.getInstance().sendAccountEvent("event_login_options_password_click", "0", "");
                } else if (model.getLoginTypeInt() == 3) {
                    // While privacy is unticked, the QQ login is only deferred to the privacy
                    // dialog, which runs it on agreement.
                    if (!mNPresenter.isCheckPrivacy()) {
                        processPrivacyDialog();
                    } else {
                        SdkManager.getInstance().sendAccountEvent("event_login_options_qq_click", "0", "");
                        mNPresenter.qqLogin();
                    }

                } else if (model.getLoginTypeInt() == 4) {
                    if (!mNPresenter.isCheckPrivacy()) {
                        processPrivacyDialog();
                    } else {
                        SdkManager.getInstance().sendAccountEvent("event_login_options_weixin_click", "0", "");
                        mNPresenter.wechatLogin();
                    }
                } else if (model.getLoginTypeInt() == 6) {
                    //taptap
                    //需要处理隐私协议，否则直接点击吊起
                    if (!mNPresenter.isCheckPrivacy()) {
                        processPrivacyDialog();
                    } else {
                        SdkManager.getInstance().sendAccountEvent("event_login_options_taptap_click", "0", "");
                        // If the model has no click handler, the tap only sends the event. The
                        // handler receives a null View.
                        if (model.getLoginClick() != null) {
                            model.getLoginClick().onClick(null);
                        }
                    }
                } else if (model.getLoginTypeInt() == 7) {
                    //抖音
                    if (!mNPresenter.isCheckPrivacy()) {
                        processPrivacyDialog();
                    } else {
                        SdkManager.getInstance().sendAccountEvent("event_login_options_douyin_click", "0", "");
                        if (model.getLoginClick() != null) {
                            model.getLoginClick().onClick(null);
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void privacyClick() {
        //打点 - 登录二级弹窗-用户协议、隐私协议
        SdkManager.getInstance().sendAccountEvent("event_login_pass_window_privacy_click", "0", "");
    }

    @Override
    protected void privacyChecked() {
        //打点 - 登录二级弹窗-勾选状态
        SdkManager.getInstance().sendAccountEvent("event_login_pass_window_privacy_choose", "0", "");
    }

    @Override
    public void backPress() {
        super.backPress();
        SdkManager.getInstance().sendAccountEvent("event_login_options_window_back", "0", "");
    }

    @Override
    void createPresenter() {
        mNPresenter = new MoreLoginPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_more_login_layout");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the height means the next openView uses the default dimension unless sendData
        // supplies a height again.
        mNewHeight = 0;
        SdkManager.getInstance().sendAccountEvent("event_login_options_window_close", "0", "");
    }

    //处理隐私协议弹窗
    private void processPrivacyDialog() {
        PrivacyContentModel model = mNPresenter.createPrivacyDialogAccountContentModel();
        // The first listener handles refusal and the second handles agreement.
        mNPresenter.createPrivacyNewDialog(model, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不同意协议
                mNPresenter.setCheckPrivacy(false);
                // The refusal is saved in shared preferences under "login_other_privacy" and
                // mirrored in SdkManager, so the next openView leaves the box unticked.
                SpUtils.setSpBoolean(getActivity(), "login_other_privacy", false);
                SdkManager.getInstance().setLoginOtherPrivacyCheck(false);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //同意协议
                mNPresenter.setCheckPrivacy(true);
                // Saving agreement here makes later openView calls pre-tick privacy, so later taps
                // skip this dialog.
                SpUtils.setSpBoolean(getActivity(), "login_other_privacy", true);
                SdkManager.getInstance().setLoginOtherPrivacyCheck(true);
                //执行登录操作
                if (mNPresenter.getCurrentModel().getLoginTypeInt() == 3) {
                    mNPresenter.qqLogin();
                } else if (mNPresenter.getCurrentModel().getLoginTypeInt() == 4) {
                    mNPresenter.wechatLogin();
                } else if (mNPresenter.getCurrentModel().getLoginClick() != null) {
                    mNPresenter.getCurrentModel().getLoginClick().onClick(null);
                }
                // The presenter's isLogging flag is cleared after the login call has been started.
                mNPresenter.isLogging = false;
            }
        });
    }
}
