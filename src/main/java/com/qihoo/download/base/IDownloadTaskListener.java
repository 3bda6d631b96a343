/*
 * Callbacks that report a download task's status, downloaded size and speed changes.
 */
package com.qihoo.download.base;

public interface IDownloadTaskListener {

	public void onTaskStatusChanged(AbsDownloadTask downloadTask);
	
	public void onTaskDownloadSizeChanged(AbsDownloadTask downloadTask);
	
	public void onTaskSpeedSizeChanged(AbsDownloadTask downloadTask);
}
