package com.fenletix.supremesdk.manager;

import com.gs.sdk.ActivityCallbackAdapter;
import com.gs.sdk.FENLETIX;

/**
 * 游戏 Activity 生命周期的监听，记录初始化时的屏幕宽高(dp)和方向
 */
public class FenleTixLifeCircleManager {

    private int mCurrentWidthDp;
    private int mCurrentHeightDp;
    private int mCurrentOrientation;

    public FenleTixLifeCircleManager() {

    }

    public void setCurrentWidthDp(int currentWidthDp) {
        mCurrentWidthDp = currentWidthDp;
    }

    public void setCurrentHeightDp(int currentHeightDp) {
        mCurrentHeightDp = currentHeightDp;
    }

    public void setCurrentOrientation(int currentOrientation) {
        mCurrentOrientation = currentOrientation;
    }

    /**
     * 监听游戏 Activity 的生命周期，Activity 销毁时关闭所有弹窗
     */
    public void initLifeCircleListener() {
        FENLETIX.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onDestroy() {
                if (DialogManager.getInstance().getSupremePayDialog() != null) {
                    DialogManager.getInstance().getSupremePayDialog().dismiss();
                }
                if (DialogManager.getInstance().getSupremeLoadingDialog() != null) {
                    DialogManager.getInstance().getSupremeLoadingDialog().dismiss();
                }
                if (DialogManager.getInstance().getSupremeLoginDialog() != null) {
                    DialogManager.getInstance().getSupremeLoginDialog().dismiss();
                }
            }
        });
    }
}
