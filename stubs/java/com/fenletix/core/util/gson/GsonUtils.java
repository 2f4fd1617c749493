package com.fenletix.core.util.gson;

import com.google.gson.Gson;

/**
 * Stand-in for the maker's GsonUtils; hands on to Gson.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
