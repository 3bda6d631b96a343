/*
 * Wraps a GestureDetector that the host feeds through onTouchEvent. onDown clears the drag type,
 * and the first onScroll of each drag fixes the type and announces it through onScrollBegin. That
 * move and every later move of the drag then go to one callback. The drag type is the only state
 * kept between events.
 */
package com.qihoo.video.player;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Sorts a drag on the player into a horizontal one or a vertical one on the left or the right
 * half of the screen, decided by its first move. Every callback gets the upward distance first
 * and the rightward distance second: the vertical ones the move since the last event, the
 * horizontal one the distance since the drag began.
 */
public class GestureDetectorController {

    public enum ScrollViewType {
        HORIZONTAL, VERTICAL_LEFT, VERTICAL_RIGHT
    }

    public interface IGestureListener {
        void onScrollBegin(ScrollViewType viewType);

        void onScrollLeft(float distanceX, float distanceY);

        void onScrollRight(float distanceX, float distanceY);

        void onScrollHorizontal(float distanceX, float distanceY);
    }

    private final GestureDetector mDetector;
    private final Context mContext;
    private IGestureListener mListener;
    /**
     * Null between a down and the first move; it is set once per drag and kept until the next
     * down.
     */
    private ScrollViewType mScrollViewType;

    public GestureDetectorController(Context context) {
        mContext = context;
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScrollViewType = null;
                // Returning true here is what makes GestureDetector go on to report scrolls for
                // this touch.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mListener == null || e1 == null) {
                    return false;
                }
                if (mScrollViewType == null) {
                    // Ties go vertical. The side check compares the down's screen x with half the
                    // display width: on a screen 1080 pixels wide, a down at raw x 300 gives
                    // VERTICAL_LEFT.
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        mScrollViewType = ScrollViewType.HORIZONTAL;
                    } else if (e1.getRawX() < mContext.getResources().getDisplayMetrics().widthPixels / 2) {
                        mScrollViewType = ScrollViewType.VERTICAL_LEFT;
                    } else {
                        mScrollViewType = ScrollViewType.VERTICAL_RIGHT;
                    }
                    mListener.onScrollBegin(mScrollViewType);
                }
                switch (mScrollViewType) {
                    case HORIZONTAL:
                        // Totals from the down event: a finger that moved 50 pixels right and 20
                        // up gives (20, 50).
                        mListener.onScrollHorizontal(e1.getY() - e2.getY(), e2.getX() - e1.getX());
                        break;
                    case VERTICAL_LEFT:
                        // GestureDetector's distances are the previous position minus the current
                        // one, so distanceY is positive for an upward move and -distanceX is
                        // positive for a rightward one.
                        mListener.onScrollLeft(distanceY, -distanceX);
                        break;
                    default:
                        mListener.onScrollRight(distanceY, -distanceX);
                        break;
                }
                return true;
            }
        });
    }

    public void setGestureListener(IGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }
}
