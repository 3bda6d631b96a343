/*
 * Download task that saves a game apk in the game folder under its package name plus .apk, writing
 * that path to both the app info and the task.
 */
package com.qihoo.video.game;

import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.download.impl.update.AppDownloadTask;
import com.qihoo.video.utils.AppFolderManager;

import java.io.File;

public class GameCenterAppDownloadTask extends AppDownloadTask{

	public GameCenterAppDownloadTask(AppDownloadInfo appInfo) {
		super(appInfo);
	}
	
	@Override
	protected String createSavePath() {
		mAppInfo.mLocalPath = AppFolderManager.getInstance().getGameFileFolder() + File.separator + mAppInfo.mPackageName + ".apk";
		mSavePath = mAppInfo.mLocalPath;
		return mSavePath;
	}

}
