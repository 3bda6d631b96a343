/*
 * Lazily creates one Handler bound to the main looper and returns that same instance to every
 * caller.
 */
package com.qihoo.video.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, shared by everything that posts to the UI thread.
 */
public class MainThreadHandlerUtil {

    private static Handler sHandler;

    /**
     * Synchronized so that two threads calling first at once still share one Handler.
     */
    public static synchronized Handler getMainThreadHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }
}
