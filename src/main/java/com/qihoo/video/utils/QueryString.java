/*
 * Collects URL-encoded key=value pairs in the order they are added, joined by '&', and returns
 * them through toString.
 */
package com.qihoo.video.utils;

import android.net.Uri;

/**
 * Builds "key=value&key=value" with each key and value URL-encoded.
 */
public class QueryString {

    private final StringBuilder mQuery = new StringBuilder();

    public void add(String key, String value) {
        // The separator goes only between pairs, so the result never starts with '&'.
        if (mQuery.length() > 0) {
            mQuery.append('&');
        }
        // Uri.encode escapes '&' and '=' inside keys and values, so they cannot split a pair.
        mQuery.append(Uri.encode(key)).append('=').append(Uri.encode(value));
    }

    @Override
    public String toString() {
        return mQuery.toString();
    }
}
