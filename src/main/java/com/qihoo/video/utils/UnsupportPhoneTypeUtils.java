/*
 * Decides by device model whether playback is allowed, comparing Build.MODEL case-insensitively
 * with filterList. The Qvod check also refuses any device at API level 19 or above.
 */
package com.qihoo.video.utils;

import android.os.Build;

/**
 * @description: 禁止使用某些型号的手机类
 */
public class UnsupportPhoneTypeUtils {

    /**
     * 不支持的手机列表
     */
    static final String[] filterList = {
    };
    
    /**
     * 判断是否支持该机型播放
     */
    public static boolean isPhoneSupport() {
        boolean result = true;
        // filterList is empty as written, so the loop never matches and true is returned.
        for (String type : filterList) {
            if (Build.MODEL.equalsIgnoreCase(type)) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * 判断是否支持该机型Qvod播放
     */
    public static boolean isPhoneSupportQvod() {
    	boolean result = true;
        // The loop does not stop at a match, but the result is the same because it only ever sets
        // false.
        for (String type : filterList) {
            if (Build.MODEL.equalsIgnoreCase(type)) {
                result = false;
            }
        }
        
        if (Build.VERSION.SDK_INT >= 19)
        {
            // Android 4.4 及以上不支持Qvod播放
            result = false;
        }
        
        return result;
    }

}
