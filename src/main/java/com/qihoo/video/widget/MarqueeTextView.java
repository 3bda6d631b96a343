/*
 * Overrides only isFocused; text and layout stay TextView's own.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that always counts as focused, so its marquee runs inside list rows.
 */
public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        // A marquee scrolls only while its view counts as focused, so this keeps it running
        // without taking real input focus.
        return true;
    }
}
