/*
 * A ListView that ignores user touches and instead advances itself one row at a time on a timer.
 * startScroll restores a saved position and schedules run on a main-thread Handler, run scrolls
 * one row and reschedules itself, and stopScroll cancels the loop and records where to resume.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 
 * 屏蔽onTouch事件、自动滚动的自定义ListView
 * 
 */
public class UnscrollableListView extends ListView implements Runnable {
    private static final int DURATION = 900;

    private static final int SCROLL_DURATION = 800;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private int firstVisiblePosition = 0;

    public UnscrollableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UnscrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnscrollableListView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // disable drag in listView
        return false;
    }

    /**
     * Consumes every touch without passing it to ListView's own handling, so the user cannot move
     * the list.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    public void startScroll() {
        mHandler.postDelayed(this, DURATION);
        this.setSelection(firstVisiblePosition);
    }

    public void stopScroll() {
        mHandler.removeCallbacks(this);
        // Resume one row past the current top row, e.g. a top row of 4 gives 5 on the next
        // startScroll.
        firstVisiblePosition = this.getFirstVisiblePosition() + 1;
    }

    @Override
    public void run() {
        // With no adapter or no laid-out child, the loop ends because nothing is rescheduled. Each
        // pass moves one row plus the divider over 800 ms, inside the 900 ms period.
        if (getAdapter() != null && getChildAt(0) != null) {
            int height = getChildAt(0).getHeight() + getDividerHeight();
            Log.i("jy", "scroll " + height + ", " + getAdapter().getCount());
            // nudge the scroll position to fire scroll callbacks
            this.scrollBy(0, 1);
            this.scrollBy(0, -1);
            this.smoothScrollBy(height, SCROLL_DURATION);
            mHandler.postDelayed(this, DURATION);

        }

    }
}
