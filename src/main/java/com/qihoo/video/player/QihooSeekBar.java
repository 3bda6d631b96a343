/*
 * A SeekBar that jumps to the touched spot. On ACTION_DOWN it sets progress from the touch x as a
 * fraction of the view width, then lets the base SeekBar handle the event, so a single tap moves
 * the thumb as well as a drag does.
 */
package com.qihoo.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class QihooSeekBar extends SeekBar {


    public QihooSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QihooSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QihooSeekBar(Context context) {
        super(context);
    }

    /**
     * 点击也可以触发设置进度，也需要重载
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes no event and leaves its progress unchanged.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                trackTouchEvent(event);
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * The whole view width is the track here, with no padding subtracted, and x is clamped to [0,
     * width]. For example, width 200, x 50 and max 100 give a scale of 0.25, so progress is 25;
     * the int cast truncates any fraction.
     */
    private void trackTouchEvent(MotionEvent event) {
        final int width = getWidth() ;
        final int available = width ;
        int xPos = (int) event.getX();
        float scale = 0.0f;
        float progress = 0;
        if (xPos < 0) {
            scale = 0.0f;
        } else if (xPos > width ) {
            scale = 1.0f;
        } else {
            scale = (float) xPos  / (float) available;
        }
        final int max = getMax();
        progress = scale * max;
        setProgress((int)progress);
    }

}
