/*
 * Listens for a custom download broadcast and turns it into an APK download. One shared receiver
 * is added to a context by register and removed by unregister. onReceive reads the app name,
 * download URL and package name extras and requires all three to be non-empty. It then hands
 * BannerAppDownloadManager a GameItemInfo whose path is packageName.apk in the banner app folder.
 * The three fields keep the values of the most recent broadcast.
 */
package com.qihoo.video.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.game.GameItemInfo;
import com.qihoo.video.manager.BannerAppDownloadManager;
import com.qihoo.video.utils.AppFolderManager;

import java.io.File;

public class DownloadApkReceiver extends BroadcastReceiver{
	
	private final static String ACTION_DOWNLOAD_APK = "com.qihoo.video.intent.action.DOWNLOAD_APK";
	
	private final static String APP_NAME = "appName";
	
	private final static String APP_URL = "downloadUrl";
	
	private final static String APP_PACKAGENAME = "packageName";
    
	private String mPackageName = "";
	
	private String mAppName = "";
	
	private String mAppDownloadUrl = "";
	
	private static final DownloadApkReceiver INSTANCE = new DownloadApkReceiver();
	
	public static final DownloadApkReceiver getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Private so that getInstance is the only source, which lets register and unregister act on
	 * the same receiver object.
	 */
	private DownloadApkReceiver(){
		
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}
		if (action.equals(ACTION_DOWNLOAD_APK)) {
			mAppName = intent.getStringExtra(APP_NAME);
			mAppDownloadUrl = intent.getStringExtra(APP_URL);
			mPackageName = intent.getStringExtra(APP_PACKAGENAME);
			Log.i("xwc", "DownloadApkReceiver....");
			Log.i("xwc", "mAppName: " + mAppName + "\tmAppDownloadUrl: " + mAppDownloadUrl + " mPackageName: " + mPackageName);
			if (!TextUtils.isEmpty(mAppDownloadUrl) && !TextUtils.isEmpty(mAppName) && !TextUtils.isEmpty(mPackageName)) {
				String apkFileName = mPackageName + ".apk";
				// The package name comes from the broadcast sender, so the file name is checked
				// before it becomes part of a path; for example "com.app.apk" passes, while
				// "../x.apk" returns without downloading.
				if (!isPlainFileName(apkFileName)) {
					return;
				}
				
				GameItemInfo appDownloadInfo = new GameItemInfo(mPackageName, mAppName, mAppDownloadUrl, 
						AppFolderManager.getInstance().getBannerAppFolder() + File.separator + apkFileName);
				appDownloadInfo.mIsSilentDownload = false;
				
			 	BannerAppDownloadManager.getInstance().downloadApp(null, appDownloadInfo, false, false);
			}
		}
	}
	
	/**
	 * True only when the name has no slash or backslash and File.getName returns it unchanged,
	 * meaning it names a single entry with no directory part.
	 */
	private static boolean isPlainFileName(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.equals(new File(name).getName());
	}
	
	public void register(Context context){
		try {
			IntentFilter filter = new IntentFilter(ACTION_DOWNLOAD_APK);
			context.registerReceiver(this, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void unregister(Context context){
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; catching it lets unregister be called unconditionally.
			context.unregisterReceiver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
