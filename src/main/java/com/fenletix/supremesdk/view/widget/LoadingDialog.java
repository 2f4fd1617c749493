/*
 * Older loading dialog that shows a layout with an optional tips line. It cannot be cancelled by
 * back or an outside touch, so code must dismiss it. It keeps the Activity it was built with for
 * callers that need it.
 */
package com.fenletix.supremesdk.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;

/**
 * 旧版 loading 弹框，已由 {@link SupremeLoadingDialog} 取代
 */
@Deprecated
public class LoadingDialog extends Dialog {

    private final Activity mActivity;
    private TextView mTipsText;

    public LoadingDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getLayoutId(activity, "supreme_widget_loading_layout"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Both flags are off, so only an explicit dismiss closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mTipsText = findViewById(ResUtils.getId(activity, "supreme_widget_loading_tips_text"));
    }

    /**
     * 创建弹框时传入的 Activity（getContext() 返回的是包装过主题的 Context）
     */
    public Context getActivityContext() {
        return mActivity;
    }

    /**
     * 显示 loading 下方的提示文字
     */
    public void showTips() {
        // The line only becomes visible here; nothing in this class hides it again.
        mTipsText.setVisibility(View.VISIBLE);
    }
}
