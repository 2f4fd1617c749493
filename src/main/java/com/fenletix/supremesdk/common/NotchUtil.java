package com.fenletix.supremesdk.common;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * 刘海屏 / 打孔屏判断
 */
public class NotchUtil {

    private NotchUtil() {
    }

    /**
     * 系统报告了屏幕挖孔区域（API 28 起）时为 true。insets 为空（视图尚未附加到窗口）或更低版本时为 false
     */
    public static boolean IsNotchScreen(Activity activity, WindowInsets windowInsets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && windowInsets != null) {
            return windowInsets.getDisplayCutout() != null;
        }
        return false;
    }
}
