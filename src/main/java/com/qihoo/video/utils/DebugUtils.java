/*
 * Wraps Android Log at five levels and silently drops calls whose tag StringUtils reports empty or
 * whose object is null. Every message carries the same "[INFO tag]" prefix regardless of level,
 * even warnings and errors. String.valueOf turns the object into text, so any object can be
 * passed.
 */
package com.qihoo.video.utils;

import android.util.Log;

/**
 * 调试日志工具类
 *
 */
public class DebugUtils {
    public static final boolean ISBUG = true;

    public static void logI(String TAG, Object object) {
        if (!StringUtils.isEmpty(TAG) && null != object) {
            Log.i(TAG, "[INFO " + TAG + "] " + String.valueOf(object));
        }
    }

    public static void logD(String TAG, Object object) {
        if (!StringUtils.isEmpty(TAG) && null != object) {
            Log.d(TAG, "[INFO " + TAG + "] " + String.valueOf(object));
        }
    }

    public static void logV(String TAG, Object object) {
        if (!StringUtils.isEmpty(TAG) && null != object) {
            Log.v(TAG, "[INFO " + TAG + "] " + String.valueOf(object));
        }
    }

    public static void logW(String TAG, Object object) {
        if (!StringUtils.isEmpty(TAG) && null != object) {
            Log.w(TAG, "[INFO " + TAG + "] " + String.valueOf(object));
        }
    }

    public static void logE(String TAG, Object object) {
        if (!StringUtils.isEmpty(TAG) && null != object) {
            Log.e(TAG, "[INFO " + TAG + "] " + String.valueOf(object));
        }
    }
}
