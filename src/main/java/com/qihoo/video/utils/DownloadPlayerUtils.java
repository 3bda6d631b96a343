/*
 * Saves a size and a local file path under two keys in the app's default SharedPreferences and
 * reads them back, so the values survive restarts.
 */
package com.qihoo.video.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DownloadPlayerUtils {

	private static final String DOWNLOAD_PLAYER_TOTAL_SIZE = "downloadPlayerSize";
    private static final String DOWNLOAD_PLAYER_FILEPATH = "downloadPlayerFilePath";

    
    public static void saveDownloadPlayerInfo(Context ctx, int size,
            String localFilePath) {
        SharedPreferences sPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putInt(DOWNLOAD_PLAYER_TOTAL_SIZE, size);
        editor.putString(DOWNLOAD_PLAYER_FILEPATH, localFilePath);

        // commit writes synchronously and returns whether the write succeeded; the result is not
        // checked here.
        editor.commit();

    }


    public static int getTotalSize(Context ctx) {
        SharedPreferences sPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        // Before any save this returns 0, and getLocalFilePath returns an empty string.
        return sPreferences.getInt(DOWNLOAD_PLAYER_TOTAL_SIZE, 0);
    }
    

    public static String getLocalFilePath(Context ctx) {
        SharedPreferences sPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        return sPreferences.getString(DOWNLOAD_PLAYER_FILEPATH, "");
    }
}
