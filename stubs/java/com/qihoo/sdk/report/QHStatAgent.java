/* Stand-in for the QHStat statistics SDK; statistics are not sent, so every call does nothing. */
package com.qihoo.sdk.report;

import android.content.Context;

import java.util.HashMap;

public class QHStatAgent {
    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> values) {
    }

    public static void onPushEvent(Context context, String message, long type) {
    }
}
