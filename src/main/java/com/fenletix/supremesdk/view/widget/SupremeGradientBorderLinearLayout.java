/*
 * LinearLayout that draws a 1 dp gradient stroke, running from the top-left to the bottom-right
 * corner, around itself after its children are drawn. Colours and corner radius come from
 * resources once, in init. onSizeChanged rebuilds the gradient and the stroke rectangle for the
 * new size, and dispatchDraw strokes it.
 */
package com.fenletix.supremesdk.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.fenletix.supremesdk.common.ResUtils;

/**
 * 带渐变描边的 LinearLayout（登录面板外框）
 */
public class SupremeGradientBorderLinearLayout extends LinearLayout {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBorderRect = new RectF();
    private float mBorderWidth;
    private float mCornerRadius;
    private int mStartColor;
    private int mEndColor;

    public SupremeGradientBorderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The border is drawn over the children, so the layout must draw itself.
        setWillNotDraw(false);
        // One dp in pixels; for example, 3 px at a density of 3.
        mBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());
        mCornerRadius = ResUtils.getDimenValue(context, "supreme_widget_panel_corner_radius");
        mStartColor = ResUtils.getColorValue(context, "supreme_widget_border_start_color");
        mEndColor = ResUtils.getColorValue(context, "supreme_widget_border_end_color");
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Diagonal gradient from the top-left to the bottom-right corner.
        mBorderPaint.setShader(new LinearGradient(0, 0, w, h, mStartColor, mEndColor, Shader.TileMode.CLAMP));
        float half = mBorderWidth / 2;
        // The rectangle is inset by half the stroke, since a stroke is centred on its path. A 3 px
        // stroke gives a 1.5 px inset, which keeps the whole line inside the view.
        mBorderRect.set(half, half, w - half, h - half);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super.dispatchDraw puts the border on top of the children, so backgrounds
        // of children cannot cover it.
        super.dispatchDraw(canvas);
        canvas.drawRoundRect(mBorderRect, mCornerRadius, mCornerRadius, mBorderPaint);
    }
}
