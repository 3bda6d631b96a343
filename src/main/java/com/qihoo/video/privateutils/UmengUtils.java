/*
 * Both methods return fixed values and ignore their arguments, so every caller sees statistics off
 * and a banner count of 0.
 */
package com.qihoo.video.privateutils;

/**
 * Stands for the product's private statistics helpers, which are not part of these sources:
 * statistics are off and a banner's auth data names no entries.
 */
public class UmengUtils {

    public static boolean getStatistics() {
        return false;
    }

    public static int getBannerInfo(String auth) {
        return 0;
    }
}
