/*
 * A download task listener that is also told when a task's download record can be saved.
 */
package com.qihoo.download.impl.video;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.base.IDownloadTaskListener;

public interface IVideoDownloadTaskListener extends IDownloadTaskListener {
	/**
	 * 可以保存下载记录信息
	 * 
	 * @param downloadTask
	 */
	void onSaveDownloadInfo(AbsDownloadTask downloadTask);
}
