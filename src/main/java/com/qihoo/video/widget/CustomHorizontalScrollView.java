/*
 * Forwards every scroll-position change of a horizontal scroll view to one optional listener,
 * after the base class has handled it.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that reports each scroll change to its listener.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    /**
     * Receives the new and old left and top scroll offsets in pixels, in the same order as
     * View.onScrollChanged.
     */
    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Holds at most one listener: setting another replaces it, and null stops the callbacks.
     */
    private OnScrollChangedListener mOnScrollChangedListener = null;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base handling runs first, so the view's own scroll bookkeeping is done before the
        // listener sees the new offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
