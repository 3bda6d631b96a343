/*
 * Opens an installed app, or downloads its APK when the app is missing or too old.
 * startActivityOrDownloadApk launches the package through its launch intent when the installed
 * versionCode reaches the required one. Otherwise, or when the lookup or launch throws, it falls
 * through to DownloadApk. DownloadApk stops with a toast when there is no network or the same URL
 * is already downloading. It then builds a GameItemInfo with a local path and tracking data, and
 * passes it to BannerAppDownloadManager either directly or through the SD card check's listener.
 */
package com.qihoo.video.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.qihoo.video.R;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.game.GameDownloadCheckedSDCardUtil;
import com.qihoo.video.game.GameItemInfo;
import com.qihoo.video.manager.BannerAppDownloadManager;
import com.qihoo.video.model.ActionMarkerInfoMap;

import java.io.File;

public class HomeAppStartOrDownloadUtils {

	/**
	 * volatile, so the double-checked locking in getInstance cannot publish a partly built
	 * instance.
	 */
	private static volatile HomeAppStartOrDownloadUtils sInstance = null;
	private HomeAppStartOrDownloadUtils() {
		
	}
	
	public static HomeAppStartOrDownloadUtils getInstance() {
		if (sInstance == null) {
			synchronized (HomeAppStartOrDownloadUtils.class) {
				if (sInstance == null) {
					sInstance = new HomeAppStartOrDownloadUtils();
				}
			}
		}

		return sInstance;
	}
	
	public void startActivityOrDownloadApk(final String type,final String position, final String qdasAction, final Activity context, final String apkPackageName, final String apkDownloadUrl,
			final int apkVersionCode, final String apkName) {
		try {
			try {
				// Throws when the package is not installed; the inner catch then lets control
				// reach DownloadApk.
				PackageInfo info = QihuVideoApplication.getContext().getPackageManager().getPackageInfo(apkPackageName, 0);
				// An installed versionCode of 5 with apkVersionCode 6 counts as too old and also
				// leads to the download.
				if (info != null && info.versionCode >= apkVersionCode) {
					PackageManager packageManager = context.getPackageManager();
					// If fetching or starting this intent throws, the inner catch again falls
					// through to the download.
					Intent intent = packageManager.getLaunchIntentForPackage(apkPackageName); // 仅仅是作用包名取意图
					context.startActivity(intent);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			DownloadApk(type,position, qdasAction, context, apkPackageName, apkDownloadUrl, apkName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void DownloadApk(final String type, final String position, final String qdasAction, final Activity context, final String apkPackageName, final String apkDownloadUrl, final String apkName) {
		try {
			if (!NetWorkState.isNetworkAvailable(context)) {
				Toast.makeText(context, context.getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
				return;
			}
			// Checked by download URL, so repeating the request for an app already downloading
			// only shows a toast with its name.
			if (BannerAppDownloadManager.getInstance().isDownloadingAndStateNormal(apkDownloadUrl)) {
				Toast.makeText(context, new StringBuilder(String.valueOf(apkName)).append(context.getString(R.string.is_downloading)).toString(),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The default target is the banner app folder plus "<package>.apk".
			final GameItemInfo appDownloadInfo = new GameItemInfo(apkPackageName, apkName, apkDownloadUrl, new StringBuilder(String.valueOf(AppFolderManager.getInstance()
					.getBannerAppFolder())).append(File.separator).append(apkPackageName).append(".apk").toString());
			appDownloadInfo.mIsSilentDownload = false;
			appDownloadInfo.mQdasAction = qdasAction;
			ActionMarkerInfoMap actionMarkerInfoMap = new ActionMarkerInfoMap();
			actionMarkerInfoMap.addPosition(position);
			actionMarkerInfoMap.addType(type);
			actionMarkerInfoMap.addUrl(apkDownloadUrl);
			actionMarkerInfoMap.addPackageName(apkPackageName);
			appDownloadInfo.mActionMarkerInfoMap = actionMarkerInfoMap;
			GameDownloadCheckedSDCardUtil checkedSDCardUtil = new GameDownloadCheckedSDCardUtil(context);
			checkedSDCardUtil.setonDownloadCheckedSDCardUtilListener(new GameDownloadCheckedSDCardUtil.onDownloadCheckedSDCardUtilListener() {
				@Override
				public void onDownloadingVideo() {
					// When the SD card check fires this listener, the APK goes to the game file
					// folder instead.
					appDownloadInfo.setLocalPath(new StringBuilder(String.valueOf(AppFolderManager.getInstance()
							.getGameFileFolder())).append(File.separator).append(appDownloadInfo.mPackageName).append(".apk").toString());
					BannerAppDownloadManager.getInstance().downloadApp(context, appDownloadInfo);
				}
			});
			// If the default-card check returns false, this method starts nothing itself; only the
			// listener above can then call downloadApp.
			if (!checkedSDCardUtil.getCheckedDefaultSDCard()) {
				return;
			}
			BannerAppDownloadManager.getInstance().downloadApp(context, appDownloadInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
