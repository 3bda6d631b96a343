/*
 * Null passes through as null. NO_WRAP keeps line breaks out, and URL_SAFE swaps '+' and '/' for
 * '-' and '_' but keeps '=' padding. Anyone can decode the result back to the original text.
 */
package com.qihoo.video.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes request values as Base64 of their UTF-8 bytes; the URL form uses the URL-safe alphabet.
 */
public class EncryptUtil {

    public static String encodeToString(String value) {
        return value == null ? null : Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String encodeToURLString(String value) {
        return value == null ? null : Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
