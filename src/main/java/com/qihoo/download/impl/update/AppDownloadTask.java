/*
 * Specialises BaseDownloadTask for one APK. The save path comes from the AppDownloadInfo, and
 * during preparation the URL list is reset to the single download URL before the file download
 * begins. Responses are also forwarded to a listener that implements IAppDownloadListener.
 * Equality and hashing use the URL only, so a collection of tasks can be searched with a plain URL
 * string.
 */
package com.qihoo.download.impl.update;

import com.qihoo.download.base.AbsDownloadThread;
import com.qihoo.download.base.BaseDownloadTask;
import com.qihoo.download.base.ResponseInfo;

import java.io.File;

/**
 * Downloads one APK to its info's local path over HTTP, resuming from the part already on disk;
 * a task equals another task or a download URL with the same URL.
 */
public class AppDownloadTask extends BaseDownloadTask {
	public AppDownloadInfo mAppInfo;
	public int mId;
	public int mCurrProgress;
	public long mLocalContentLength;

	public AppDownloadTask(AppDownloadInfo appInfo) {
		mAppInfo = appInfo;
		mDownloadUrl = appInfo.mDownloadUrl;
	}

	@Override
	protected String createSavePath() {
		return mAppInfo.mLocalPath;
	}

	@Override
	protected void downloadPrepared() {
		clearDownloadUrl();
		addDownloadUrl(mDownloadUrl);
		if (mLocalContentLength > 0) {
			// A known local content length overrides the total size before downloading; zero or
			// less leaves the base value as it is.
			mTotalSize = mLocalContentLength;
		}
		downloadFile();
	}

	@Override
	public void onResponseReturned(AbsDownloadThread downloadThread, ResponseInfo responseInfo) {
		super.onResponseReturned(downloadThread, responseInfo);
		if (mDownloadListener instanceof IAppDownloadListener) {
			((IAppDownloadListener) mDownloadListener).onResponseReturned(this, responseInfo);
		}
	}

	public String getKey() {
		// The last path element of the save path, e.g. a save path ending in /apk/a.apk gives
		// a.apk.
		return new File(mAppInfo.mLocalPath).getName();
	}

	@Override
	public int hashCode() {
		return mDownloadUrl == null ? 0 : mDownloadUrl.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		String url = null;
		if (o instanceof String) {
			url = (String) o;
		} else if (o instanceof AppDownloadTask) {
			url = ((AppDownloadTask) o).mDownloadUrl;
		}
		// Two tasks that both have a null URL are not equal, even though both hash to 0.
		return url != null && url.equals(mDownloadUrl);
	}
}
