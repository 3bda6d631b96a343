/*
 * Subclasses call startDelayHide after showing the controls and stopDelayHide when the controls
 * must stay up. Both work through the view's own message queue, using one shared Runnable that
 * calls hide().
 */
package com.qihoo.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the player controller views: keeps the host's listener and hides the controls a while
 * after they were shown.
 */
public abstract class BasePlayerControllView extends RelativeLayout implements IVideoViewController {

    /**
     * In milliseconds: hide() runs 5 seconds after the last startDelayHide.
     */
    private static final int DELAY_HIDE_TIME = 5000;

    protected Context mContext;
    protected IPlayerViewListener mViewListener;

    /**
     * A single instance, so removeCallbacks can find and cancel exactly the pending hide.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public BasePlayerControllView(Context context) {
        super(context);
        mContext = context;
    }

    public BasePlayerControllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BasePlayerControllView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Restarts the countdown to hide().
     */
    protected void startDelayHide() {
        // Removing first leaves at most one hide queued, so repeated calls push the deadline out
        // instead of stacking hides.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, DELAY_HIDE_TIME);
    }

    protected void stopDelayHide() {
        removeCallbacks(mHideRunnable);
    }
}
