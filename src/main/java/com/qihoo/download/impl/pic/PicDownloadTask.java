/*
 * A download task for one picture URL that saves to the picture folder under the MD5 of the URL,
 * the same path PicDownloadManager computes. When the base task reports it is prepared, the task
 * resets its URL list to this single URL and starts the file download. Two tasks are equal when
 * their URLs match, and a task also equals its own URL string.
 */
package com.qihoo.download.impl.pic;

import com.qihoo.download.base.BaseDownloadTask;
import com.qihoo.download.base.utils.MD5Utils;
import com.qihoo.video.utils.AppFolderManager;

import java.io.File;

/**
 * @ClassName: PicDownloadTask
 * @Description:下载图片
 */
public class PicDownloadTask extends BaseDownloadTask {

	public PicDownloadTask(String adUrl) {
		mDownloadUrl = adUrl;
		// String.valueOf turns a null folder into the text "null" rather than throwing.
		mSavePath = new StringBuilder(String.valueOf(AppFolderManager.getInstance().getSelfPicFolder())).append(File.separator)
				.append(MD5Utils.encode(adUrl.getBytes())).toString();

	}

	public String getDownloadUrl()
	{
		return mDownloadUrl;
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
		if (o == null)
			return false;
		if (this == o)
			return true;
		if (o instanceof String) {
			String s = (String) o;
			return mDownloadUrl.equals(s);
		} else if (o instanceof PicDownloadTask) {
			PicDownloadTask task = (PicDownloadTask) o;
			return mDownloadUrl.equals(task.mDownloadUrl);
		}
		return false;
	}
}
