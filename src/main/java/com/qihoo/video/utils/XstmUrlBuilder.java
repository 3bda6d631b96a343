/*
 * Wraps a video URL as the url query parameter of an xstm address under a website path segment,
 * and reads it back. build appends url as given, without encoding. parse returns the decoded url
 * parameter, or null when the input is null or lacks that parameter.
 */
package com.qihoo.video.utils;

import android.net.Uri;

public class XstmUrlBuilder {
    public static String build(String url, String website) {
        return new StringBuilder("http://xstm.video.example/movie/").append(website).append("?url=").append(url).toString();
    }

    public static String build(String url) {
        return build(url, "other");
    }

    public static String parse(String xstm) {
        if (xstm == null) {
            return null;
        }
        Uri uri = Uri.parse(xstm);
        String params = null;
        if (uri != null) {
            params = uri.getQueryParameter("url");
        }
        return params;
    }
}
