/*
 * Reports the position of the list row the user picked or deleted.
 */
package com.fenletix.supremesdk.listener;

/**
 * 列表项点击（选择或删除）
 */
public interface ListItemChooseListener {
    void choosePosition(int position);
}
