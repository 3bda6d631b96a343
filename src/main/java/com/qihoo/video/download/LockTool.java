/*
 * Holds a partial wake lock and a full-mode Wi-Fi lock for downloads, both created from the
 * application context on the first acquire and reused after that. Acquire and release each check
 * isHeld, so repeated calls neither acquire twice nor release an unheld lock. releaseWakeLock must
 * only run after acquireWakeLock has created both locks, since the fields stay null until then.
 */
package com.qihoo.video.download;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;

public class LockTool {

	private PowerManager.WakeLock mWakeLock;
	private WifiManager.WifiLock mWifiLock;

	public void acquireWakeLock() {
		Log.i("jy", "manager acquire resource locks");
		
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) QihuVideoApplication.getInstance().getApplicationContext().getSystemService(
					Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"DOWNLOAD_WAKE_LOCK");
		}
		if(!mWakeLock.isHeld()){
			mWakeLock.acquire();
			Log.i("jy", "manager wake_lock acquired");
		}
		if (mWifiLock == null) {
			WifiManager wm = (WifiManager) QihuVideoApplication.getInstance().getApplicationContext().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"DOWNLOAD_WIFI_LOCK");
		}
		if(!mWifiLock.isHeld()){
			mWifiLock.acquire();
			Log.i("jy", "manager wifi_lock acquired");
		}
	}


	public void releaseWakeLock() {
		Log.i("jy", "manager release resource locks");
			
		// Both locks are released together, because acquireWakeLock always takes both.
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
			Log.i("jy", "manager wake_lock released");
		}
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
			Log.i("jy", "manager wifi_lock released");
		}
	}
}
