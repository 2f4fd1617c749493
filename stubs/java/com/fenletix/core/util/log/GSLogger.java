package com.fenletix.core.util.log;

import android.util.Log;

/**
 * Stand-in for the maker's framework logger; hands on to android.util.Log.
 */
public class GSLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
