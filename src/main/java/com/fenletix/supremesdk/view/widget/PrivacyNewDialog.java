/*
 * Agreement and privacy dialog on a transparent, untitled window. It inflates its layout and hands
 * out the content text, the centre agree-and-login button and the top-right close area. Callers
 * fill the text and attach both actions.
 */
package com.fenletix.supremesdk.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;

/**
 * 用户协议和隐私弹框：协议内容、"同意并登录"按钮和右上角关闭区域
 */
public class PrivacyNewDialog extends Dialog {

    private TextView mContentText;
    private SupremeCustomButton mCenterButton;
    private RelativeLayout mCloseRl;

    public PrivacyNewDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getLayoutId(activity, "supreme_widget_privacy_dialog_layout"));
        // Transparent so that only the layout's own panel background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mContentText = findViewById(ResUtils.getId(activity, "supreme_widget_privacy_content_text"));
        mCenterButton = findViewById(ResUtils.getId(activity, "supreme_widget_privacy_center_button"));
        mCloseRl = findViewById(ResUtils.getId(activity, "supreme_widget_privacy_close_rl"));
    }

    /**
     * Returned so the caller can set the agreement text, for example with clickable spans.
     */
    public TextView getContentText() {
        return mContentText;
    }

    public SupremeCustomButton getCenterButton() {
        return mCenterButton;
    }

    /**
     * A RelativeLayout close area rather than a button, so the caller needs to attach a click
     * listener to it.
     */
    public RelativeLayout getCloseRl() {
        return mCloseRl;
    }
}
