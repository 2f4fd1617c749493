/*
 * Asks the page host to switch pages by class name, optionally skipping the back stack.
 */
package com.fenletix.supremesdk.listener;

import java.util.Map;

/**
 * 页面切换：按类名打开下一个页面并带上数据
 */
public interface ViewChangeListener {
    void goToNextPage(String viewClassName, boolean skipBackStack, Map<String, String> data);
}
