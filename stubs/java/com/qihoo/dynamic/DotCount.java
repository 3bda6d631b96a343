/* Stand-in for the DotCount statistics SDK; statistics are not sent, so both calls do nothing. */
package com.qihoo.dynamic;

import android.app.Application;
import android.content.Context;

public class DotCount {
    public static void setAppName(Application application, String appName) {
    }

    public static void sendCount(Context context, String message) {
    }
}
