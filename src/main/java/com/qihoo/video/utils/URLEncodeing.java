/*
 * Wraps URLEncoder for UTF-8 form encoding, so "a b&c" becomes "a+b%26c". If the charset is
 * refused, the text is returned as it is.
 */
package com.qihoo.video.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLEncodeing {

    /**
     * Form-encodes the text as UTF-8 (spaces become "+").
     */
    public static String uRLEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
