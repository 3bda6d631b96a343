/*
 * Segment tab variant with no horizontal padding, so the label runs to the tab edges; all other
 * setup comes from SegmentItem.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SegmentItemChannel extends SegmentItem {
    @Override
    protected void initSegmentItem() {
        super.initSegmentItem();
        // Runs after the parent setup and overrides its horizontal padding.
        super.setPadding(0, getPaddingTop(), 0, getPaddingBottom());
    }

    public SegmentItemChannel(Context context) {
        this(context, null);
    }

    public SegmentItemChannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SegmentItem's constructor already dispatches to this override, so the setup runs a
        // second time here with the same result.
        initSegmentItem();
    }

    public SegmentItemChannel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSegmentItem();
    }
}
