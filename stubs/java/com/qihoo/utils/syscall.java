/* Stand-in for the native syscall helper that keeps a service started at an interval; push is not rebuilt, so it starts nothing. */
package com.qihoo.utils;

import android.app.Application;

public class syscall {
    public static void startService(Application application, String action, long intervalSeconds) {
    }
}
