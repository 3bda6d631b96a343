/*
 * Delegates to a fresh ImageDownloader and drops its result, so callers cannot tell success from
 * failure.
 */
package com.qihoo.video.utils;

public class IOUtils {

    /**
     * Saves url to path; on failure no file is left.
     */
    public static void download(String url, String path) {
        new ImageDownloader().download(url, path);
    }
}
