/*
 * Thin wrapper over android.util.Log. All levels format the message the same way, e.g.
 * debug("Player", "open", "ok") logs "open: ok" under the tag "Player".
 */
package com.qihoo.qplayer.utils;

import android.util.Log;

/**
 * Player logging: the class name is the tag, the method name leads the message.
 */
public class QihooLog {

    public static void debug(String className, String method, String message) {
        Log.d(className, method + ": " + message);
    }

    public static void warn(String className, String method, String message) {
        Log.w(className, method + ": " + message);
    }

    public static void error(String className, String method, String message) {
        Log.e(className, method + ": " + message);
    }

    /**
     * Here the method name alone is the message, and Log appends the throwable's stack trace.
     */
    public static void error(String className, String method, Throwable throwable) {
        Log.e(className, method, throwable);
    }
}
