/*
 * Offers callers a hook to extend play URLs and rewrite banner Uris. Both calls leave the input
 * usable exactly as it came.
 */
package com.qihoo.video.utils;

import android.net.Uri;

/**
 * Signing tails for play and banner URLs. The tails are kept empty here: URLs go out as given.
 */
public class Maker {

    public static String getMakerTails(String url) {
        return "";
    }

    public static Uri getLuckTails(Uri uri) {
        return uri;
    }
}
