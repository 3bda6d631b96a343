/*
 * Turns raw angles from OrientationEventListener into quadrants and forwards only changes; with no
 * listener set, a change is still recorded but not reported.
 */
package com.qihoo.video.listener;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Reports the device's rotation rounded to 0, 90, 180 or 270 degrees, once each time it changes,
 * between enable() and disable().
 */
public class OrientationManager extends OrientationEventListener {

    public interface IOrientationListener {
        void onOrientationChanged(int orientation);
    }

    private IOrientationListener mListener;
    /**
     * Starts as ORIENTATION_UNKNOWN, which no quadrant equals, so the first known reading is
     * always reported.
     */
    private int mOrientation = ORIENTATION_UNKNOWN;

    public OrientationManager(Context context) {
        super(context);
    }

    public void setOrientationListener(IOrientationListener listener) {
        mListener = listener;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // Rounds to the nearest quadrant: 44 gives 0, 45 gives 90, and 350 gives 395 / 90 = 4,
        // which % 4 wraps to 0.
        int orientation = (degrees + 45) / 90 % 4 * 90;
        if (orientation != mOrientation) {
            mOrientation = orientation;
            if (mListener != null) {
                mListener.onOrientationChanged(orientation);
            }
        }
    }
}
