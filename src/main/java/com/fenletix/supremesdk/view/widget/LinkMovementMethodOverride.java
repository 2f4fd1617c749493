/*
 * Touch listener that makes ClickableSpans in a TextView react to taps. It maps the touch point
 * into layout coordinates, finds the character offset under it and looks for spans there. It
 * consumes both DOWN and UP over a link, so the UP arrives, and it fires only the first span on
 * UP.
 */
package com.fenletix.supremesdk.view.widget;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 处理 TextView 中 ClickableSpan 的点击：抬起时触发触点下的链接，命中链接时消费事件
 */
public class LinkMovementMethodOverride implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof TextView)) {
            return false;
        }
        TextView widget = (TextView) v;
        CharSequence text = widget.getText();
        if (!(text instanceof Spanned)) {
            return false;
        }
        int action = event.getAction();
        // Moves and cancels are passed on unconsumed, so scrolling and other gestures are
        // untouched.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        Layout layout = widget.getLayout();
        if (layout == null) {
            return false;
        }
        // Converts view coordinates to text-layout coordinates. For example, a raw x of 120 with a
        // total left padding of 20 and scrollX 0 gives x = 100.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        // A touch beside the text of a line hits no character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return false;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        // No span at the offset means plain text was touched, so the event is left to the view.
        if (links.length == 0) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            links[0].onClick(widget);
        }
        // Returning true on DOWN too makes the view keep receiving the gesture, so the matching UP
        // reaches this listener.
        return true;
    }
}
