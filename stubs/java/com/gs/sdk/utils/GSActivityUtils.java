package com.gs.sdk.utils;

import android.app.Activity;

import com.gs.sdk.FENLETIX;

/**
 * Stand-in for the maker's framework class GSActivityUtils; the top activity is the one FENLETIX
 * tracks from the application's life cycle once the game has called FENLETIX.init.
 */
public class GSActivityUtils {

    public static Activity getTopActivity() {
        return FENLETIX.getInstance().getContext();
    }
}
