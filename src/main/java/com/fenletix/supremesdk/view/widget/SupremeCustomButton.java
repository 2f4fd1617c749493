/*
 * Button used from layouts that turns off automatic capitals on creation, so texts appear as
 * written.
 */
package com.fenletix.supremesdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * SDK 按钮，布局中以全类名引用
 */
public class SupremeCustomButton extends Button {

    /**
     * Only the attribute-set constructor exists, so the button is built from XML inflation or with
     * an explicit AttributeSet.
     */
    public SupremeCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Texts are shown as written (the theme may switch buttons to capitals).
        setAllCaps(false);
    }
}
