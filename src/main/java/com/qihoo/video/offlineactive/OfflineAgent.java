/*
 * On each resume, records the current day as offline or online depending on network availability;
 * onPause does nothing.
 */
package com.qihoo.video.offlineactive;

import android.content.Context;

import com.qihoo.video.utils.NetWorkState;

/**
 * 处理有关离线激活的统计
 *
 */
public class OfflineAgent {
	
	public static void onResume(Context context) {
		long now = System.currentTimeMillis();
		OfflineActiveStatistics.getInstance().updateActiveData(now, !NetWorkState.isNetworkAvailable(context));
	}
	
	public static void onPause(Context context) {
		
	}
}
