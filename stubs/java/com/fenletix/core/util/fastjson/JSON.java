package com.fenletix.core.util.fastjson;

import java.util.ArrayList;

/**
 * Stand-in for the maker's relocated fastjson JSON; hands on to com.alibaba.fastjson 1.x.
 */
public class JSON {

    public static String toJSONString(Object object) {
        return com.alibaba.fastjson.JSON.toJSONString(object);
    }

    /**
     * fastjson gives null for empty or null text; an empty array is returned instead, so that
     * e.g. deleting from an empty login history works.
     */
    public static JSONArray parseArray(String text) {
        com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSON.parseArray(text);
        return new JSONArray(array == null ? new ArrayList<Object>() : array);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return com.alibaba.fastjson.JSON.parseObject(text, clazz);
    }
}
