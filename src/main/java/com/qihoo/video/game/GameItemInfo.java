/*
 * Holds one game or app entry for the market list, built either from explicit package and download
 * fields or from a server JSON item, and extends the download record so the same object can feed a
 * download task. Each constructor picks the notification icon from whether the app clone info is
 * empty. The JSON constructor also derives the local APK path from the game folder and package
 * name. GameListWidget later changes mGameState and the inherited progress as download and install
 * events arrive.
 */
package com.qihoo.video.game;

import android.text.TextUtils;

import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.video.R;
import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.AppInfo;

import java.io.File;

import org.json.JSONObject;

public class GameItemInfo extends AppDownloadInfo {
	public final static int TYPE_URI = 0;
	public final static int TYPE_DOWNLOAD = 1;

	/**
	 * GameListWidget assigns these display states from download status codes and install checks;
	 * STATE_INIT is the starting state and the one an uninstall returns a row to.
	 */
	public enum GameState {
		STATE_INIT, STATE_DOWNLOADING, STATE_PAUSE, STATE_OPEN, STATE_WAITING, STATE_INSTALL, STATE_UPDATE,
	};

	public String uri;

	public String mBannerImageUrl = "";
	public String mAppIcon;

	public String mTitle;
	public String mDownloadTimes;
	public float mStar;
	public GameState mGameState = GameState.STATE_INIT;

	public int mActionType;

	public String mTotalSize;

	public GameItemInfo(String pckName, String appname, String downloadUrl, String localPath) {
		mPackageName = pckName;
		mAppName = appname;
		mDownloadUrl = downloadUrl;
		mLocalPath = localPath;
		if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
			mIconRes = R.drawable.game_notification_icon;
		} else {
			mIconRes = R.drawable.game_notification_icon_clone;
		}
	}
	
	public void setLocalPath(String localPath) {
		mLocalPath = localPath;
	}

	/**
	 * Keys missing from the item fall back to the org.json defaults: empty strings, 0 for the ints
	 * and NaN for the score.
	 */
	public GameItemInfo(JSONObject json) {
		if (json != null) {
			mBannerImageUrl = json.optString("cover");
			mAppName = json.optString("appName");
			mPackageName = json.optString("packageName");
			mVersionCode = json.optInt("version");
			mDownloadUrl = json.optString("url");
			mAppIcon = json.optString("icon");
			mTitle = json.optString("title");
			mDownloadTimes = json.optString("downloadnum");
			mStar = (float) json.optDouble("score");
			mTotalSize = json.optString("size");
			mActionType = json.optInt("type");
			uri = json.optString("uri");
		}
		if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
			mIconRes = R.drawable.game_notification_icon;
		} else {
			mIconRes = R.drawable.game_notification_icon_clone;
		}

		// Runs even when json is null, using whatever package name the inherited field holds; for
		// package a.b the path ends in a.b.apk under the game folder.
		mLocalPath = AppFolderManager.getInstance().getGameFileFolder() + File.separator + mPackageName + ".apk";
	}

	public GameItemInfo() {
		if (!TextUtils.isEmpty(AppInfo.getAppCloneInfo())) {
			mIconRes = R.drawable.game_notification_icon;
		} else {
			mIconRes = R.drawable.game_notification_icon_clone;
		}
	}
}
