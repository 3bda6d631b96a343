/*
 * Holds one APK download's descriptive and progress fields as public mutable state shared by the
 * download manager and its tasks. It is built either from explicit values or from a cursor row
 * whose column names match the apkDownload table. The state starts as STATE_INIT until it is set
 * or read back.
 */
package com.qihoo.download.impl.update;

import android.database.Cursor;
import android.text.TextUtils;

import com.qihoo.video.game.GameItemInfo;
import com.qihoo.video.model.ActionMarkerInfoMap;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.AppInfo;

/**
 * An APK to download: where it comes from, where it is saved and how far it got; also read back
 * from a row of the apkDownload table.
 */
public class AppDownloadInfo {
	public int mIconRes;
	public String mPackageName;
	public String mAppName;
	public String mDownloadUrl;
	public String mLocalPath;
	public int mVersionCode;
	public int mPercent;
	public GameItemInfo.GameState mState = GameItemInfo.GameState.STATE_INIT;
	public boolean mIsSilentDownload;
	public boolean isNoShowInstall;
	public String mQdasAction;
	public ActionMarkerInfoMap mActionMarkerInfoMap;

	public AppDownloadInfo() {
	}

	public AppDownloadInfo(String appName, String downloadUrl, String localPath) {
		// Picks the icon by whether AppInfo reports clone info: an empty or null value picks
		// R.drawable.icon, anything else icon_qihu_clone; the package name is left empty.
		this(TextUtils.isEmpty(AppInfo.getAppCloneInfo()) ? R.drawable.icon : R.drawable.icon_qihu_clone,
				"", appName, downloadUrl, localPath);
	}

	public AppDownloadInfo(int iconRes, String packageName, String appName, String downloadUrl, String localPath) {
		mIconRes = iconRes;
		mPackageName = packageName;
		mAppName = appName;
		mDownloadUrl = downloadUrl;
		mLocalPath = localPath;
	}

	/**
	 * Expects the cursor to be positioned on a row holding all seven columns; getColumnIndex gives
	 * -1 for a missing column, and the following get call then fails.
	 */
	public AppDownloadInfo(Cursor cursor) {
		mAppName = cursor.getString(cursor.getColumnIndex("appName"));
		mPackageName = cursor.getString(cursor.getColumnIndex("packageName"));
		mVersionCode = cursor.getInt(cursor.getColumnIndex("versionCode"));
		mLocalPath = cursor.getString(cursor.getColumnIndex("savePath"));
		mDownloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
		mPercent = cursor.getInt(cursor.getColumnIndex("downloadPercent"));
		// valueOf throws IllegalArgumentException for a stored status that is not a GameState
		// name, and NullPointerException for a null status.
		mState = GameItemInfo.GameState.valueOf(cursor.getString(cursor.getColumnIndex("downloadStatus")));
	}
}
