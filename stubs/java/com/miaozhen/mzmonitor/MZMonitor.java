/* Stand-in for the Miaozhen ad-monitoring SDK; ad monitoring is not rebuilt, so no request is ever cached or retried. */
package com.miaozhen.mzmonitor;

import android.content.Context;

public class MZMonitor {
    public static void retryCachedRequests(Context context) {
    }
}
