/*
 * A download task for one video ad URL. The file is saved in the ad cache folder under the MD5 of
 * the URL, the same path that VideoAdDownloadManager checks in isDownloaded. When prepared, the
 * task resets its URL list to that single URL and starts the file download.
 */
package com.qihoo.download.impl.ad;

import com.qihoo.download.base.BaseDownloadTask;
import com.qihoo.download.base.utils.MD5Utils;
import com.qihoo.video.utils.AppFolderManager;

import java.io.File;

public class VideoAdDownloadTask extends BaseDownloadTask{
	
	public VideoAdDownloadTask(String videoAdUrl){
		mDownloadUrl = videoAdUrl;
		// The save path is fixed once here, and createSavePath simply returns it.
		mSavePath = AppFolderManager.getInstance().getVideoAdCacheFolder() + File.separator + MD5Utils.encode(videoAdUrl.getBytes());
	}

	@Override
	protected String createSavePath() {
	    return mSavePath;
	}

	@Override
	protected void downloadPrepared() {
		clearDownloadUrl();
		addDownloadUrl(mDownloadUrl);
		downloadFile();
	}
	
	@Override
	public boolean equals(Object o) {
		// A task equals another task with the same URL, and also equals a plain String holding
		// that URL. This lets the manager look a task up by its URL string.
		if(o == null){
			return false;
		}
		if(this == o){
			return true;
		}
		if(o instanceof String){
			String videoAdUrl = (String) o;
			return mDownloadUrl.equals(videoAdUrl);
		}
		if(o instanceof VideoAdDownloadTask){
			VideoAdDownloadTask adTask = (VideoAdDownloadTask) o;
			return mDownloadUrl.equals(adTask.mDownloadUrl);
		}
		return false;
	}

}
