/*
 * A CheckBox subclass with only the two usual constructors, so its checked state and listeners are
 * CheckBox's own.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch of a settings row.
 */
public class SwitchButton extends CheckBox {
    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
