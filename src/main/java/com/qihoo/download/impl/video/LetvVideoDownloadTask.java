/*
 * Downloads a video from one URL that reaches the task through onDownloadUrl, and marks its
 * DownloadInfo as GENUINE_TASK. If downloadPrepared already holds a URL, it starts the transfer at
 * once. onDownloadUrl starts it immediately only while the task is downloading; otherwise the
 * stored URL waits for the next downloadPrepared.
 */
package com.qihoo.download.impl.video;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadTaskType;

import java.io.File;

public class LetvVideoDownloadTask extends VideoDownloadTask {
	private static final String TAG = "LetvDownloadTask";
	private String mDownloadUrl;

	public LetvVideoDownloadTask(DownloadInfo downloadInfo) {
		super(downloadInfo);
		downloadInfo.taskType = DownloadTaskType.GENUINE_TASK;
	}

	@Override
	protected void downloadPrepared() {
		if (!TextUtils.isEmpty(mDownloadUrl)) {
			initDownload(mDownloadUrl);
			downloadFile();
		} else {
			requestDownloadInfo();
		}
	}

	@Override
	public void deleteDownload() {
		super.deleteDownload();
	}

	private void requestDownloadInfo() {
	}

	public void onDownloadUrl(String vid, String downloadUrl) {
		Log.e(TAG, "onDownloadUrl vid: " + vid + ", downloadUrl: " + downloadUrl + ", this: " + this);
		// Only the first non-empty URL is kept and later calls return at once; an empty URL
		// reports an error and leaves the field open for another call.
		if (!TextUtils.isEmpty(mDownloadUrl)) {
			return;
		}
		mDownloadUrl = downloadUrl;

		if (TextUtils.isEmpty(mDownloadUrl)) {
			onRequestError();
		} else if (isDownloading()) {
			initDownload(mDownloadUrl);
			downloadFile();
		}
	}

	private void initDownload(String xstm) {
		Log.i(TAG, "initDownload xstm: " + xstm);
		// Clearing first leaves exactly one URL in the list, even when the task is prepared again.
		clearDownloadUrl();
		addDownloadUrl(xstm);
	}

	@Override
	protected int suggestHttpThreadCount() {
		String filePath = getSuffixFilePath(getFilePath(0));
		File file = new File(filePath);
		Log.i(TAG, "suggestHttpThreadCount() filePath: " + filePath + ",file: " + file.exists());
		// No file yet at the first path means a fresh start with three threads; an existing file
		// defers to the parent's suggestion.
		if (!file.exists()) {
			return 3;
		} else {
			return super.suggestHttpThreadCount();
		}
	}
}
