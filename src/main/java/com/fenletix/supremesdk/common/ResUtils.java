package com.fenletix.supremesdk.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * 按名称在宿主包中查找资源（SDK 不带自己的 R 类）。
 * 找不到的名称返回 0，对应的 findViewById 找不到任何控件；字符串返回 ""，图片返回 null。
 */
public class ResUtils {

    private ResUtils() {
    }

    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            Logger.showLogD("resource not found: " + type + "/" + name);
        }
        return id;
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableId(context, name);
        if (id == 0) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    public static int getColorValue(Context context, String name) {
        int id = getIdentifier(context, name, "color");
        if (id == 0) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    public static int getDimenValue(Context context, String name) {
        int id = getIdentifier(context, name, "dimen");
        if (id == 0) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(id);
    }
}
