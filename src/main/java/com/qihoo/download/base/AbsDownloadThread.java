/*
 * Base for a worker thread that downloads one URL to a save path and reports each event to one
 * thread listener. Thread.start invokes run, which calls the subclass's startDownload on the new
 * thread, so every callback fires on that worker thread. The protected onX helpers forward to the
 * listener and drop the event when none is set, so the listener should be set before start.
 */
package com.qihoo.download.base;

/**
 * 下载线程基类，把下载结果和进度回调给线程监听器
 */
public abstract class AbsDownloadThread extends Thread {

	protected static final int NO_ERROR = -1;
	protected String mDownloadUrl;
	protected String mSavePath;
	protected int mErrorCode;
	protected IDownloadThreadListener mThreadListener;
	protected int mId;
	protected String mCacheDir;// 缓存文件下载路径
	protected HttpDownloadThread.HttpRangeInfo mRangeInfo;// http断点续传信息

	public AbsDownloadThread(String downloadUrl, String savePath) {
		mDownloadUrl = downloadUrl;
		mSavePath = savePath;
	}

	public void setDownloadThreadListener(IDownloadThreadListener l) {
		mThreadListener = l;
	}

	abstract protected void startDownload();

	@Override
	public void run() {
		// No Runnable is given to the Thread constructor, so this call does nothing and the only
		// work is startDownload.
		super.run();
		startDownload();
	}

	public abstract void stopDownload();

	/**
	 * 下载失败
	 */
	protected void onDownloadError() {
		if (mThreadListener != null) {
			// The current value of mErrorCode is passed, so it must be set before this method is
			// called.
			mThreadListener.onThreadFail(this, mErrorCode);
		}
	}

	/**
	 * 下载成功
	 */
	protected void onDownloadSuccess() {
		if (mThreadListener != null) {
			mThreadListener.onThreadSucess(this);
		}
	}

	/**
	 * 收到下载响应信息时调用
	 * 
	 * @param response
	 */
	protected void onLengthReturned(ResponseInfo response) {
		if (mThreadListener != null) {
			mThreadListener.onResponseReturned(this,response);
		}
	}

	/**
	 * 当读取到的流，写入到文件后，通知接口监听下载状态的代码调用
	 * 
	 * @param downFileSize
	 */
	protected void onSizeChanged(long downFileSize) {
		if (mThreadListener != null) {
			mThreadListener.onDownloadSizeChanged(this, downFileSize);
		}
	}

	public String getSavePath() {
		return mSavePath;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setCacheDir(String dir) {
		mCacheDir = dir;
	}

	public void setHttpRangeInfo(HttpDownloadThread.HttpRangeInfo info) {
		mRangeInfo = info;
	}

	public interface IDownloadThreadListener {
		void onResponseReturned(AbsDownloadThread th, ResponseInfo response);

		/**
		 * 线程下载失败回调
		 * 
		 * @param th
		 * @param code
		 */
		void onThreadFail(AbsDownloadThread th, int code);

		/**
		 * 线程下载成功回调
		 * 
		 * @param th
		 */
		void onThreadSucess(AbsDownloadThread th);

		/**
		 * 下载文件的大小改变后调用
		 * 
		 * @param th
		 * @param size
		 */
		void onDownloadSizeChanged(AbsDownloadThread th, long size);
	}
}
