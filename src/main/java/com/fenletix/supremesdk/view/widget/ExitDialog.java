/*
 * Two-button confirmation dialog on a transparent window. It only inflates its layout and exposes
 * the content text and both buttons. Callers set the texts and click handlers; the dialog wires no
 * actions itself.
 */
package com.fenletix.supremesdk.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;

/**
 * 双按钮确认框（退出账号、退出游戏、放弃支付）。默认文案：退出游戏 / 继续游戏
 */
public class ExitDialog extends Dialog {

    private TextView mContentText;
    private SupremeCustomButton mLeftButton;
    private SupremeCustomButton mRightButton;

    public ExitDialog(Activity activity) {
        super(activity);
        // Must come before setContentView, because a window feature can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getLayoutId(activity, "supreme_widget_exit_dialog_layout"));
        // A transparent window background leaves only the layout's own drawn background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mContentText = findViewById(ResUtils.getId(activity, "supreme_widget_exit_content_text"));
        mLeftButton = findViewById(ResUtils.getId(activity, "supreme_widget_exit_left_button"));
        mRightButton = findViewById(ResUtils.getId(activity, "supreme_widget_exit_right_button"));
    }

    public TextView getContentText() {
        return mContentText;
    }

    /**
     * No listener is set here; without one from the caller, the button does nothing.
     */
    public SupremeCustomButton getLeftButton() {
        return mLeftButton;
    }

    public SupremeCustomButton getRightButton() {
        return mRightButton;
    }
}
