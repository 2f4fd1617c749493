/*
 * Six-box verification-code input built from an inflated layout of box TextViews, with a
 * transparent EditText above them taking the typing. Every text change redraws the boxes and calls
 * onInput. When the text reaches CODE_LENGTH characters it also calls onComplete with the code.
 * showInputSoft focuses the field and opens the keyboard, and clearCode resets it.
 */
package com.fenletix.supremesdk.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;

/**
 * 短信验证码输入框：一排 6 个格子，上面盖一个透明的 EditText 接收输入
 */
public class SupremeVerificationCodeInputView extends RelativeLayout {

    /**
     * Length that triggers onComplete; the number of boxes drawn comes from the layout's children,
     * not from this constant.
     */
    private static final int CODE_LENGTH = 6;

    private EditText mEditText;
    private LinearLayout mBoxParent;
    private OnInputListener mOnInputListener;

    public SupremeVerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResUtils.getLayoutId(context, "supreme_widget_code_input_layout"), this, true);
        mBoxParent = findViewById(ResUtils.getId(context, "supreme_widget_code_box_ll"));
        mEditText = findViewById(ResUtils.getId(context, "supreme_widget_code_edit"));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                refreshBoxes(code);
                // With no listener set the boxes still update but nothing is reported, so a
                // listener must be set before typing for completion to be noticed.
                if (mOnInputListener != null) {
                    mOnInputListener.onInput();
                    // Checked on every change, so onComplete runs again each time the text returns
                    // to six characters, for example after deleting and retyping one digit.
                    if (code.length() == CODE_LENGTH) {
                        mOnInputListener.onComplete(code);
                    }
                }
            }
        });
        // Runs once at start so the first box is marked selected before any input.
        refreshBoxes("");
    }

    /**
     * Each box shows one digit; the box that takes the next digit (the last one when full) is
     * marked selected.
     */
    private void refreshBoxes(String code) {
        int count = mBoxParent.getChildCount();
        // Worked example with 6 boxes: "12" selects box 2, and "123456" gives min(6, 5) = 5, the
        // last box. With no boxes, current is -1 and nothing is selected.
        int current = Math.min(code.length(), count - 1);
        for (int i = 0; i < count; i++) {
            // Every child of the box row must be a TextView, or this cast fails.
            TextView box = (TextView) mBoxParent.getChildAt(i);
            // Characters beyond the box count are not drawn; empty positions are cleared so
            // recycled text never lingers.
            box.setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            box.setSelected(i == current);
        }
    }

    /**
     * 弹出软键盘
     */
    public void showInputSoft() {
        // Focusability is forced on first because requestFocus fails on a view that is not
        // focusable.
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        // Posted so that the keyboard is asked for once the view is attached to its window.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                // Uses the view's context when the post runs; a missing service is skipped rather
                // than failing.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * 清空已输入的验证码
     */
    public void clearCode() {
        // Setting empty text fires the watcher, so the boxes reset and onInput is called.
        mEditText.setText("");
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        mOnInputListener = onInputListener;
    }

    public interface OnInputListener {
        /**
         * 每次输入内容变化
         */
        void onInput();

        /**
         * 输入满 6 位
         */
        void onComplete(String code);
    }
}
