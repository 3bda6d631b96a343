/*
 * Reports screen width and height in pixels from the system display metrics, and passes dp
 * conversion on to DensityUtils.
 */
package com.qihoo.video.utils;

import android.content.res.Resources;

/**
 * Screen size in pixels, from the system display metrics.
 */
public class QihuScreenUtils {

    public static int dp2px(int dp) {
        return DensityUtils.dp2px(dp);
    }

    public static int getScreenWidth() {
        // Resources.getSystem needs no Context, so these sizes can be read from anywhere.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
