/*
 * Extends the download task listener with a callback carrying an app download task and its file
 * response info.
 */
package com.qihoo.download.impl.update;

import com.qihoo.download.base.IDownloadTaskListener;
import com.qihoo.download.base.ResponseInfo;

import java.io.File;

public interface IAppDownloadListener extends IDownloadTaskListener {
	void onResponseReturned(AppDownloadTask task, ResponseInfo<File> info);
}
