/*
 * Hosts the login, phone-binding and real-name pages in one dialog. The first page is whatever
 * view class name the SDK's ViewManager currently reports. The clearDialogField hook drops
 * DialogManager's reference to the login dialog by setting it to null.
 */
package com.fenletix.supremesdk.view.activity;

import android.app.Activity;

import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;

/**
 * 登录弹窗：登录、绑定手机、实名认证页面。第一个页面由 ViewManager 按当前的页面类型决定
 */
public class SupremeLoginDialog extends BaseHostDialog {

    public SupremeLoginDialog(Activity activity) {
        super(activity);
    }

    @Override
    String getFirstPageName() {
        return SdkManager.getInstance().getViewManager().getViewClassName();
    }

    @Override
    void clearDialogField() {
        DialogManager.getInstance().setSupremeLoginDialog(null);
    }
}
