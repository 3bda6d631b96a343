package com.qihoo.video.utils;

/**
 * The screen-lock and top-activity checks of {@link Utils}, under the name the widgets use.
 */
public class ActivityStateUtils extends Utils {
}
