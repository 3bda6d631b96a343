/*
 * Downloads one video from a single source, the xstm string of the task's download key, by handing
 * the transfer to a DownloadWorker and reacting to its callbacks. start builds a fresh worker that
 * writes to getFilePath(0) and reports back to this task. The size callbacks copy progress into
 * mInfo before telling mListener. On finish, the file at getFilePath(0) is renamed to
 * getFilePath(-1) and the info is marked complete. stop drops the worker, and delete also removes
 * the working file and its temp file.
 */
package com.qihoo.video.download;

import android.util.Log;

import com.qihoo.video.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GenuineVideoDownloadTask extends BaseVideoDownloadTask implements DownloadWorker.DownloadWorkerListener {

	List<String> uriList;
	
	/**
	 * 从数据库中加载固定视频下载任务
	 * @param avInfo
	 * @param listener
	 */
	public GenuineVideoDownloadTask(DownloadInfo avInfo, AbsDownloadTask.DownloadTaskListener<DownloadInfo> listener) {
		super(avInfo, listener);
		init();
	}
	
	/**
	 * 开始新的固定视频下载任务
	 * @param avInfo
	 */
	public GenuineVideoDownloadTask(DownloadInfo avInfo) {
		super(avInfo);
		init();
	}
	
	private void init(){
		mInfo.taskType = DownloadTaskType.GENUINE_TASK;
        uriList = new ArrayList<String>();
        // The list holds exactly one entry, so the worker has no backup URI to fall back on.
        uriList.add(mInfo.getDownloadKey().xstm);

	}
	@Override
	public void start() {
		super.start();
        // A new worker is built on every start, and passing this routes its length, size, error,
        // finish and cancel callbacks back to this task.
        mWorker = new DownloadWorker(uriList, null, getFilePath(0), allow3GDownload, this);
        mWorker.start();
	}
	@Override
	public void stop() {
		super.stop();
		if(mWorker != null){
			Log.e("wcbde", "worker stop");
			mWorker.stop();
			mWorker = null;
		}
	}
	@Override
	public void delete() {
		super.delete();
		
		String path = getFilePath(0);
		DownloadWorker.deleteTempFile(path);
		File file = new File(path);
		if(file.exists())
			file.delete();
		if(mWorker != null){
			Log.i("jy", "task delete work");
			mWorker.stop();
			mWorker = null;
		}
	}

	@Override
	public void onLengthReturned(long length) {
		mInfo.setTotalSize(length);
		mListener.onStarted(mInfo);
		mListener.onSizeChanged(mInfo);
	}

	@Override
	public void onSizeChanged(long downloadedBytes) {
		// deltaSize grows by the bytes gained since the last report: if 1000 bytes were recorded
		// and the worker now reports 1500, deltaSize grows by 500.
		mInfo.deltaSize += downloadedBytes - mInfo.getDownloadedSize();
		mInfo.setDownloadedSize(downloadedBytes);
		mListener.onSizeChanged(mInfo);
	}
	@Override
	public void onError(DownloadError error) {
		Log.i("jy", "task onError");
		setFinish();
		mListener.onError(mInfo, error);
	}

	@Override
	public void onFinished(String videoType) {
		super.setFinish();
		
		// A video type that is already set wins over the one reported by the worker.
		if(mVideoType == null)
			mVideoType = videoType;
		String mFinalFilePath = getFilePath(-1);
		String srcFile = getFilePath(0);
		File f = new File(srcFile);
		// When the working file is gone, the task reports DELETE_ERROR instead of finishing;
		// otherwise both sizes are set to the length of the file at the final path after the
		// rename.
		if (f != null && f.exists()) {
			f.renameTo(new File(mFinalFilePath));
			f = new File(mFinalFilePath);
			long size = f.length();
			Log.i("jy", "task video finish " + size + " " + mFinalFilePath);
			mInfo.setTotalSize(size);
			mInfo.setDownloadedSize(size);
			mInfo.setLocalFile(mFinalFilePath);
			mInfo.setDownloadedDate(DateUtil.getCurrentTime());
			mListener.onFinished(mInfo);
		} else {
			mListener.onError(mInfo, DownloadError.DELETE_ERROR);
		}
	}

	@Override
	public void onCanceled() {
		mListener.onStopped(mInfo);
	}
	
}
