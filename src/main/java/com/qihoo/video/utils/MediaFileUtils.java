/*
 * Decides whether a path names a video by matching the text after its last dot against a fixed set
 * of lowercase extensions.
 */
package com.qihoo.video.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells video files by their extension.
 */
public class MediaFileUtils {

    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "mp4", "m4v", "3gp", "3gpp", "3g2", "mkv", "avi", "wmv", "asf", "flv", "f4v", "mov",
            "mpg", "mpeg", "ts", "m2ts", "rm", "rmvb", "webm", "vob"));

    public static boolean isVideoFileType(String path) {
        if (path == null) {
            return false;
        }
        // The last dot is used, so "a.b.MKV" checks "mkv", and a path with no dot is never a
        // video.
        int dot = path.lastIndexOf('.');
        // Locale.US keeps lowercasing stable under locales with special case rules, such as
        // Turkish.
        return dot >= 0 && VIDEO_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.US));
    }
}
