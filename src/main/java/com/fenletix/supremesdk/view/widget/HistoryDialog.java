/*
 * Delete-history-account confirmation dialog with a no-title, transparent window. It exposes the
 * cancel and confirm buttons, and the caller attaches their actions; the message lives in the
 * layout.
 */
package com.fenletix.supremesdk.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.fenletix.supremesdk.common.ResUtils;

/**
 * 删除历史账号确认框：左边取消，右边确认删除（提示文案在布局中）
 */
public class HistoryDialog extends Dialog {

    private SupremeCustomButton mLeftButton;
    private SupremeCustomButton mRightButton;

    public HistoryDialog(Activity activity) {
        super(activity);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getLayoutId(activity, "supreme_widget_history_dialog_layout"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLeftButton = findViewById(ResUtils.getId(activity, "supreme_widget_history_left_button"));
        mRightButton = findViewById(ResUtils.getId(activity, "supreme_widget_history_right_button"));
    }

    public SupremeCustomButton getLeftButton() {
        return mLeftButton;
    }

    /**
     * Confirm button; deletion happens only in whatever listener the caller sets.
     */
    public SupremeCustomButton getRightButton() {
        return mRightButton;
    }
}
