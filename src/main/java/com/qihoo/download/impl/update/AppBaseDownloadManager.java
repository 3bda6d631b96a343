/*
 * Adapts MyAppBaseDownloadManager by answering the default-folder query from the static APK folder
 * path, so every subclass saves APKs in the same place.
 */
package com.qihoo.download.impl.update;

import android.content.Context;

import com.qihoo.video.game.MyAppBaseDownloadManager;

/**
 * The APK download manager of this package: MyAppBaseDownloadManager, saving by default where
 * AppDefaultDownloadManager does.
 */
public abstract class AppBaseDownloadManager extends MyAppBaseDownloadManager {

	public AppBaseDownloadManager(Context context) {
		super(context);
	}

	@Override
	public String getDefaultLocalDir() {
		return AppDefaultDownloadManager.getDefaultLocalDir();
	}
}
