/*
 * Computes a versioned library folder under the app's data directory and reports whether it holds
 * any files. getVideoLibPath also stores the path in shared static state. So loadCommonLibrary
 * only finds a folder after getVideoLibPath or isLibraryExist has run at least once. Once the
 * folder is found non-empty, the loaded flag stays true.
 */
package com.qihoo.video.utils;

import android.content.Context;

import com.qihoo.video.model.PlayerDownloadParam;

import java.io.File;

/**
 * Where the downloaded player library is unpacked, whether it is there and whether it is taken up.
 * Playback itself goes to android.media.MediaPlayer (see QihooMediaPlayer), so the library's native
 * code is not loaded: it counts as taken up once it is present in its folder.
 */
public class LoadLibraryUtils {

    /**
     * Set as a side effect of every getVideoLibPath call; null until the first one.
     */
    private static String sLibPath;
    /**
     * Only ever turns true here; nothing resets it.
     */
    private static boolean sLoaded;

    /**
     * A "videolib_" folder beside the cache folder, named by the library version; SoDownloadManager
     * deletes the older ones.
     */
    public static String getVideoLibPath(Context context) {
        // getParent of the cache folder is the app's data folder, so the result is that folder
        // plus "videolib_" and so_ver_code.
        sLibPath = context.getCacheDir().getParent() + File.separator + "videolib_"
                + new PlayerDownloadParam().so_ver_code;
        return sLibPath;
    }

    public static boolean isLibraryExist(Context context) {
        return hasFiles(getVideoLibPath(context));
    }

    public static boolean isLibraryLoaded() {
        return sLoaded;
    }

    /**
     * Uses the folder last named by getVideoLibPath; false while no library is there.
     */
    public static boolean loadCommonLibrary() {
        if (!sLoaded && sLibPath != null) {
            sLoaded = hasFiles(sLibPath);
        }
        return sLoaded;
    }

    private static boolean hasFiles(String path) {
        // File.list returns null for a missing path or a non-folder, so those and an empty folder
        // all count as absent.
        String[] files = new File(path).list();
        return files != null && files.length > 0;
    }
}
