package com.fenletix.supremesdk.common;

import android.content.res.Resources;

/**
 * 屏幕相关数值
 */
public class ScreenUtils {

    private static class ScreenUtilsHolder {
        private final static ScreenUtils INSTANCE = new ScreenUtils();
    }

    private ScreenUtils() {
    }

    public static ScreenUtils getInstance() {
        return ScreenUtilsHolder.INSTANCE;
    }

    /**
     * 系统状态栏高度（px），取不到时为 0
     */
    public int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
