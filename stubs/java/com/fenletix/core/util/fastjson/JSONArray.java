package com.fenletix.core.util.fastjson;

import java.util.List;

/**
 * Stand-in for the maker's relocated fastjson JSONArray; a com.alibaba.fastjson.JSONArray over the
 * given list.
 */
public class JSONArray extends com.alibaba.fastjson.JSONArray {

    JSONArray(List<Object> list) {
        super(list);
    }
}
