/*
 * Both methods open the same private file by name on every call; a missing key reads as false, and
 * commit() writes to disk before returning, its result ignored.
 */
package com.qihoo.video.manager;

import android.content.Context;

/**
 * Boolean flags kept in one preferences file of the app.
 */
public class SharedPreferencesManager {

    private static final String FILE_NAME = "flags.pref";

    public static boolean getBooleanValue(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
