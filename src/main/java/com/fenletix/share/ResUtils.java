package com.fenletix.share;

import android.content.Context;

/**
 * The share package's resource look-ups by name; the SDK's com.fenletix.supremesdk.common.ResUtils
 * does the work.
 */
class ResUtils {

    static int getLayoutId(Context context, String name) {
        return com.fenletix.supremesdk.common.ResUtils.getLayoutId(context, name);
    }

    static int getId(Context context, String name) {
        return com.fenletix.supremesdk.common.ResUtils.getId(context, name);
    }

    static int getDrawableId(Context context, String name) {
        return com.fenletix.supremesdk.common.ResUtils.getDrawableId(context, name);
    }
}
