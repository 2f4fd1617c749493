/*
 * Keeps the latest screen width and height in dp and the orientation, refreshed from the SDK
 * Activity's Configuration each time the game Activity resumes. initLifeCircleListener must run
 * once to register the resume hook with FENLETIX. Until the first resume after that, all three
 * values stay at 0. The setters are plain stores that the hook calls.
 */
package com.fenletix.supremesdk.manager;

import android.content.res.Configuration;

import com.gs.sdk.ActivityCallbackAdapter;
import com.gs.sdk.FENLETIX;

/**
 * 游戏 Activity 生命周期的监听，记录最近的屏幕宽高(dp)和方向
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
     * 监听游戏 Activity 的生命周期，回到游戏时记录当前的屏幕宽高(dp)和方向
     */
    public void initLifeCircleListener() {
        FENLETIX.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onResume() {
                // Needs SdkManager to hold an Activity by the time the game resumes, because the
                // Configuration is read from it.
                Configuration configuration = SdkManager.getInstance().getActivity().getResources().getConfiguration();
                setCurrentWidthDp(configuration.screenWidthDp);
                setCurrentHeightDp(configuration.screenHeightDp);
                // Stores a Configuration.ORIENTATION_* constant rather than an angle.
                setCurrentOrientation(configuration.orientation);
            }
        });
    }
}
