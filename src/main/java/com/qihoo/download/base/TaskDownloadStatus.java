/*
 * Integer status codes for a download task, spaced in steps of ten. The ad download manager
 * compares each task's getDownloadStatus value against these constants.
 */
package com.qihoo.download.base;

public class TaskDownloadStatus {
	public static final int STATUS_FOR_CRAETED = 1;
	public static final int STATUS_FOR_WAITTING = 10;
	public static final int STATUS_FOR_DOWNLOADING = 20;
	public static final int STATUS_FOR_STOPPED = 30;
	public static final int STATUS_FOR_CANCELLED = 40;
	public static final int STATUS_FOR_FAILED = 50;
	public static final int STATUS_FOR_SUCCESSED = 60;
	public static final int STATUS_FOR_DELETED = 70;
	public static final int STATUS_FOR_TERMINAL = 80;
}
