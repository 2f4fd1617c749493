/*
 * Builds the list of login entries for the more-login page and keeps that page's own privacy
 * consent flag. init fills the list in a fixed order: one phone entry, then the account entry if
 * account login is available, then every sorted third-party entry. The phone entry is one-tap type
 * 5 when shanyan is open, otherwise SMS type 1 if SMS login is available. Entries other than QQ
 * and WeChat get an auth callback that forwards the result to thirdToSupreme together with that
 * entry. The privacy dialog content built here is tagged with the password-login event name.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;

import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.supremesdk.listener.MoreLoginView;
import com.fenletix.supremesdk.listener.ThirdAuthCallback;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * 更多登录方式页：列出全部登录方式（手机号或一键登录、账号、排好序的第三方登录），不限个数，
 * 并记录本页面的隐私协议勾选状态。
 */
public class MoreLoginPresenter extends BaseLoginPresenter<MoreLoginView> {
    /**
     * Starts unchecked for each new presenter; the page changes it through setCheckPrivacy.
     */
    private boolean isCheckPrivacy = false;

    public MoreLoginPresenter(MoreLoginView view) {
        super(view);
    }

    /**
     * 每次初始化都重新填充同一个列表对象：页面的列表适配器持有第一次取到的列表，
     * 这样适配器和点击处理读到的始终是同一份数据。
     */
    @Override
    public void init(Activity activity) {
        super.init(activity);
        if (mThirdModelList == null) {
            mThirdModelList = new ArrayList<>();
        }
        mThirdModelList.clear();
        // The two phone options exclude each other, so at most one phone entry is added, and
        // one-tap wins when both are available.
        if (SdkManager.getInstance().getViewManager().isShanYanOpen()) {
            mThirdModelList.add(createThirdModel(5, "shanyan", "R.drawable.supreme_btn_phone_img"));
        } else if (hasSmsLogin()) {
            mThirdModelList.add(createThirdModel(1, "phone", "R.drawable.supreme_btn_phone_img"));
        }
        if (hasAccountLogin()) {
            mThirdModelList.add(createThirdModel(2, "account", "R.drawable.supreme_btn_account_img"));
        }
        for (final ThirdModel model : SdkManager.getInstance().getViewManager().getThirdSortModel()) {
            //QQ(3)和微信(4)走各自的登录流程，其余第三方授权结果交给本页面的 presenter
            if (model.getLoginTypeInt() != 3 && model.getLoginTypeInt() != 4) {
                // Each init sets a fresh callback on the entry, replacing any callback set on it
                // before.
                model.setThirdAuthCallback(new ThirdAuthCallback() {
                    @Override
                    public void onResult(int resultCode, Map<String, String> param) {
                        thirdToSupreme(param, model);
                    }
                });
            }
            mThirdModelList.add(model);
        }
    }

    private ThirdModel createThirdModel(int loginType, String name, String resName) {
        ThirdModel thirdModel = new ThirdModel();
        thirdModel.setLoginTypeInt(loginType);
        // The name includes the R.drawable. prefix and is passed to ResourceUtils as it is.
        thirdModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, resName));
        thirdModel.setThirdViewName(name);
        thirdModel.setLoginType(name);
        return thirdModel;
    }

    public boolean isCheckPrivacy() {
        return isCheckPrivacy;
    }

    public void setCheckPrivacy(boolean checkPrivacy) {
        isCheckPrivacy = checkPrivacy;
    }

    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        PrivacyContentModel privacyContentModel = new PrivacyContentModel();
        privacyContentModel.setFromPage("event_login_pass_window_privacy_choose");
        privacyContentModel.setPreContent("为了更好地保障您的合法权益，进行下一步前，请您阅读并同意 ");
        return privacyContentModel;
    }
}
