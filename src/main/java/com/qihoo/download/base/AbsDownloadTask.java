/*
 * Holds the state of one download task as an integer status code and relays events from download
 * threads to a single task listener. The lifecycle methods only overwrite the status, and the isX
 * queries read it through getDownloadStatus, so a subclass overriding that getter changes every
 * query. Thread callbacks carry a size or an error code, but the base class drops those values and
 * only tells the listener that the task's size or status changed. Subclasses choose the next URL
 * index and handle the response info.
 */
package com.qihoo.download.base;

import java.util.List;

/**
 * 下载任务基类，记录下载状态并把线程回调转发给任务监听器
 */
public abstract class AbsDownloadTask implements
		AbsDownloadThread.IDownloadThreadListener {
	// 下载状态：10 等待下载，20 下载中，30 下载停止，50 下载失败，60 下载完成，70 下载删除，80 下载中止
	protected long mDownloadSize;// 下载文件大小
	protected long mTotalSize;// 文件总大小
	protected int mDownloadSpeed;// 下载速度
	/**
	 * Starts at 10 (waiting). No method here sets 50 or 60, so failure and completion can only be
	 * recorded through setDownloadStatus.
	 */
	private int mDownloadStatus = 10;// 下载状态
	protected List<String> mDownloadUrls;// 下载地址列表,当有多个下载源同时存在时
	protected int mDownloadUrlCount;
	protected int mDownloadErrorCode = 6;// 下载错误码
	protected INetworkControll mNetworkControll;// 接口用于访问网络参数
	protected String mDownloadUrl;
	protected IDownloadTaskListener mDownloadListener;
	protected String mSavePath;
	protected String mCacheDir;
	public AbsDownloadTask() {

	}

	public void setTaskListener(IDownloadTaskListener l) {
		// Only one listener is held: a later call replaces the earlier one, and null silences all
		// notifications.
		mDownloadListener = l;
	}

	 abstract public void onResponseReturned(AbsDownloadThread th,
			ResponseInfo response);
	/**
	 * 返回下一个下载的序号
	 * 
	 * @return
	 */
	abstract public int getNextDownloadIndex();

	/**
	 * 当下载等待中时调用
	 */
	public void waittingDownload() {
		setDownloadStatus(10);
	}

	/**
	 * 开始下载
	 */
	public void startDownload() {
		setDownloadStatus(20);
	}

	/**
	 * 下载被暂停
	 */
	public void stopDownload() {
		setDownloadStatus(30);
	}

	/**
	 * 下载被删除
	 */
	public void deleteDownload() {
		setDownloadStatus(70);
	}

	/**
	 * 任务被结束
	 */
	public void terminalDownload() {
		setDownloadStatus(80);
	}

	public int getDownloadStatus() {
		return mDownloadStatus;
	}

	/**
	 * Any int is accepted, but the isX queries only recognise the listed codes. For example, 40
	 * makes every one of them return false.
	 */
	public void setDownloadStatus(int status) {
		mDownloadStatus = status;
	}

	public boolean isDownloading() {
		if (getDownloadStatus() == 20) {
			return true;
		}
		return false;
	}

	public boolean isDownloadWaitting() {
		if (getDownloadStatus() == 10) {
			return true;
		}
		return false;
	}

	public boolean isDownloaded() {
		if (getDownloadStatus() == 60) {
			return true;
		}
		return false;
	}

	public boolean isDownloadFailed() {
		if (getDownloadStatus() == 50) {
			return true;
		}
		return false;
	}

	public boolean isDownloadTerminal() {
		if (getDownloadStatus() == 80) {
			return true;
		}
		return false;
	}

	public boolean isDownloadStoped() {
		if (getDownloadStatus() == 30) {
			return true;
		}
		return false;
	}

	public boolean isDownloadDeleted() {
		if (getDownloadStatus() == 70) {
			return true;
		}
		return false;
	}

	public void setNetworkControll(INetworkControll networkControl) {
		mNetworkControll = networkControl;
	}

	public String getSavePath() {
		return mSavePath;
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public long getDownloadSize() {
		return mDownloadSize;
	}

	public int getDownloadSpeed() {
		return mDownloadSpeed;
	}

	public int getDownloadErrorCode() {
		return mDownloadErrorCode;
	}

	public void setCacheDir(String dir) {
		mCacheDir = dir;
	}

	@Override
	public void onDownloadSizeChanged(AbsDownloadThread th, long size) {
		notifyTaskSizeChanged();
	}

	
	@Override
	public void onThreadFail(AbsDownloadThread th, int code) {
		notifyTaskStatusChanged();
	}

	@Override
	public void onThreadSucess(AbsDownloadThread th) {

		notifyTaskStatusChanged();
	}

	protected void notifyTaskStatusChanged() {
		if (mDownloadListener != null) {
			mDownloadListener.onTaskStatusChanged(this);
		}
	}

	protected void notifyTaskSizeChanged() {
		if (mDownloadListener != null) {
			mDownloadListener.onTaskDownloadSizeChanged(this);
		}
	}

	protected void notifyTaskSpeedChaned() {
		if (mDownloadListener != null) {
			mDownloadListener.onTaskSpeedSizeChanged(this);
		}
	}
}
