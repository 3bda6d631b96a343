/*
 * Reports playback support: the phone check always passes and the CPU check defers to
 * CpuUtils.isSupport.
 */
package com.qihoo.video.utils;

import com.qihoo.qplayer.CpuUtils;

public class SupportCheckUtils {
 
    static final String[] filterList = {
    		"vivo V1"
    };
 
    public static boolean isPhoneSupport() {
		return true;
	}
 
    public static boolean isCpuSupport() {
		return CpuUtils.isSupport();
	}

     
}
