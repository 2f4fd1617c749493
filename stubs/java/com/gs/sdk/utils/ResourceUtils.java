package com.gs.sdk.utils;

import android.content.Context;

/**
 * Stand-in for the maker's framework class ResourceUtils; looks a resource up by its R name.
 */
public class ResourceUtils {

    /**
     * @param name "R.&lt;type&gt;.&lt;name&gt;", e.g. "R.drawable.supreme_btn_phone_img"
     * @return the resource id in the app's package, 0 if there is none
     */
    public static int getResourceID(Context context, String name) {
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
