/*
 * Lazily created singleton that picks the concrete video download task class from a DownloadInfo's
 * task type. buildDownloadTask folds the crack, M3U8 and crack-genuine types into one crack task
 * class. buildCompletedDownloadTask gives M3U8 and crack-genuine their own task classes. So the
 * two methods can return different classes for the same info.
 */
package com.qihoo.download.impl;

import com.qihoo.download.impl.video.CrackVideoDownloadTask;
import com.qihoo.download.impl.video.LetvVideoDownloadTask;
import com.qihoo.download.impl.video.M3u8CrackVideoDownloadTask;
import com.qihoo.download.impl.video.SegmentCrackVideoDownloadTask;
import com.qihoo.download.impl.video.UnknownVideoDownloadTask;
import com.qihoo.download.impl.video.VideoDownloadTask;
import com.qihoo.video.download.DownloadInfo;

public class VideoTaskFactory {
	
	/**
	 * Declared volatile so that the double-checked locking in getInstance publishes a fully built
	 * instance to other threads.
	 */
	private static volatile VideoTaskFactory sInstance = null;
	
	private VideoTaskFactory(){
		
	}
	
	public static VideoTaskFactory getInstance(){
		if(sInstance == null){
			synchronized (VideoTaskFactory.class) {
				// This second check, made inside the lock, stops two threads that both saw null
				// from each creating an instance.
				if(sInstance == null){
					sInstance = new VideoTaskFactory();
				}
			}
		}
		return sInstance;
	}
	
	public VideoDownloadTask buildDownloadTask(DownloadInfo mDownloadInfo) {
		VideoDownloadTask task;
		// Any type not listed here falls through to the default case and gets a
		// CrackVideoDownloadTask.
		switch (mDownloadInfo.getTaskType()) {
		case GENUINE_TASK:
			task =  new LetvVideoDownloadTask(mDownloadInfo);
			break;
		case CRACK_TASK:
		case M3U8_TASK:
		case CRACK_GENUINE_TASK:
			task =  new CrackVideoDownloadTask(mDownloadInfo);
			break;
			
		case UNKNOWN_TASK://未知结构的
			task =  new UnknownVideoDownloadTask(mDownloadInfo);
			break;
			

		default:
			task =  new CrackVideoDownloadTask(mDownloadInfo);
			break;
		}
		return task;
	}
	
	public VideoDownloadTask buildCompletedDownloadTask(DownloadInfo info) {
		VideoDownloadTask task;
		// Unlike buildDownloadTask, M3U8_TASK maps to M3u8CrackVideoDownloadTask here, and
		// CRACK_GENUINE_TASK maps to SegmentCrackVideoDownloadTask.
		switch (info.getTaskType()) {
		case CRACK_TASK:
			task =  new CrackVideoDownloadTask(info);
			break;
		case GENUINE_TASK:
			task =  new LetvVideoDownloadTask(info);
			break;
		case UNKNOWN_TASK://未知结构的
			task =  new UnknownVideoDownloadTask(info);
			break;
		case M3U8_TASK:
			task =  new M3u8CrackVideoDownloadTask(info);
			break;
		case CRACK_GENUINE_TASK:
			task =  new SegmentCrackVideoDownloadTask(info);
			break;

		default:
			task =  new CrackVideoDownloadTask(info);
			break;
		}
		return task;
	}
}
