/*
 * Resolves a video's stream info from its download key and hands the real transfer to a child task
 * chosen by the result. downloadPrepared sends a StreamUrlRequest with the key's xstm, and
 * OnRecivedData parses the answer into an XstmBean and builds an M3U8 or segment child that shares
 * the same DownloadInfo. Once the child exists, status, size and error queries are forwarded to
 * it, and stop and delete tear down both the pending request and the child.
 */
package com.qihoo.download.impl.video;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadTaskType;
import com.qihoo.video.download.XstmBean;
import com.qihoo.video.httpservices.StreamUrlRequest;
import com.qihoo.video.utils.ZhuShouUtils;
import com.qihoo.xstmcrack.XstmInfo;
import com.qihoo.xstmcrack.httpservices.XstmAsyncRequest;

import java.io.File;

public class CrackVideoDownloadTask extends VideoDownloadTask implements XstmAsyncRequest.OnXstmRecivedDataListener {
	private static final String TAG = "CrackVideoDownloadTask";
	/**
	 * Cleared by downloadPrepared and set by stopDownload and deleteDownload; async callbacks here
	 * and in subclasses check it before acting on a result.
	 */
	protected volatile boolean mIsStop;
	protected StreamUrlRequest mStreamUrlRequest;
	/**
	 * Child doing the real transfer; null until a stream result arrives, and while null the
	 * getters fall back to this task's own state.
	 */
	private CrackVideoDownloadTask mVideoTask;

	public CrackVideoDownloadTask(DownloadInfo downloadInfo) {
		super(downloadInfo);
		setDownloadThreadCount(3);
	}

	@Override
	protected void downloadPrepared() {
		mIsStop = false;
		final DownloadKey key = mDownloadInfo.getDownloadKey();
		// A null or empty xstm fails at once without any network request.
		if (key.xstm == null || "".equals(key.xstm)) {
			onRequestError();
		} else {
			requestDownloadInfo();
		}
	}

	@Override
	public void stopDownload() {
		if (mStreamUrlRequest != null) {
			// Detaching the listener first keeps a result already on its way from creating a child
			// after the stop.
			mStreamUrlRequest.setOnXstmRecivedDataListener(null);
			mStreamUrlRequest.cancel(true);
			mStreamUrlRequest = null;
		}
		if (mVideoTask != null) {
			mVideoTask.stopDownload();
			mVideoTask = null;
		}
		mIsStop = true;
		super.stopDownload();
	}

	@Override
	public void deleteDownload() {
		Log.i(TAG, "task delete start");
		if (mStreamUrlRequest != null) {
			mStreamUrlRequest.cancel(true);
			mStreamUrlRequest = null;
		}
		if (mVideoTask != null) {
			mVideoTask.deleteDownload();
			mVideoTask = null;
		}
		mIsStop = true;
		deleteByBase();
	}

	protected void deleteByBase() {
		super.deleteDownload();
	}

	@Override
	public long getDownloadFileSize() {
		// Multi-URL downloads keep one file per URL inside mSavePath, so the size is the sum of
		// that directory's direct entries, e.g. files of 10, 20 and 30 bytes give 60.
		if (mDownloadUrlCount > 1) {
			File dir = new File(mSavePath);
			if (dir.isDirectory()) {
				long totalSize = 0;
				File[] files = dir.listFiles();
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						totalSize += files[i].length();
					}
				}
				return totalSize;
			}
		}
		return super.getDownloadFileSize();
	}

	protected void requestDownloadInfo() {
		final DownloadKey key = mDownloadInfo.getDownloadKey();
		mStreamUrlRequest = new StreamUrlRequest(QihuVideoApplication.getInstance().getApplicationContext().getApplicationContext());
		mStreamUrlRequest.setOnXstmRecivedDataListener(this);
		Log.i(TAG, "requestDownloadInfo key.xstm: " + key.xstm);
		mStreamUrlRequest.executeOnPoolExecutor(key.xstm, key.quality, "download", 0, key.requestSource, ZhuShouUtils.getInstance().getDownloadZsParams(key.zsParmas));
	}

	@Override
	public void OnRecivedData(XstmAsyncRequest xstmAsyncRequest, Object obj) {
		mDownloadInfo.isRequestSegment = false;
		// The identity check drops results from a request that was replaced or cancelled, and
		// mIsStop drops results that arrive after a stop.
		if (xstmAsyncRequest == mStreamUrlRequest && !mIsStop) {
			mStreamUrlRequest = null;
			XstmBean xstmBean = receiveXstm((XstmInfo) obj);
			if (xstmBean != null) {
				// Read before the child is built, because a child constructor such as
				// M3u8CrackVideoDownloadTask's overwrites taskType on the shared DownloadInfo.
				DownloadTaskType preDownloadTaskType = mDownloadInfo.taskType;
				if (xstmBean.isM3u8) {
					mVideoTask = new M3u8CrackVideoDownloadTask(getDownloadInfo());
				} else {
					mVideoTask = new SegmentCrackVideoDownloadTask(getDownloadInfo());
				}
				mVideoTask.setCacheDir(mCacheDir);
				mVideoTask.setNetworkControll(mNetworkControll);
				mVideoTask.setTaskListener(mDownloadListener);
				
				// Files from a switch between M3U8_TASK and CRACK_GENUINE_TASK can't be resumed,
				// so they are wiped; mVideoTask is already set, so the child's deleteAllFiles
				// is called.
				if (isDiffType(preDownloadTaskType)) {
					Log.e(TAG, "downloadType is different, delete file and download again");
					mVideoTask.deleteAllFiles();
				}
				mVideoTask.download(xstmBean);
			}
		}
	}
	
	private boolean isDiffType(DownloadTaskType taskType) {
		if ((taskType == DownloadTaskType.CRACK_GENUINE_TASK && mDownloadInfo.taskType == DownloadTaskType.M3U8_TASK)
			|| (taskType == DownloadTaskType.M3U8_TASK && mDownloadInfo.taskType == DownloadTaskType.CRACK_GENUINE_TASK)) {
			return true;
		}
		return false;
	}

	/**
	 * Called on the child from OnRecivedData with the parsed bean; subclasses override it to start
	 * the real work.
	 */
	protected void download(final XstmBean xstmBean) {

	}

	/**
	 * Returns null after calling onRequestError when the info is null, its xstm is empty, or
	 * XstmBean's constructor throws, so the caller builds no child.
	 */
	private XstmBean receiveXstm(XstmInfo obj) {
		Log.i(TAG, "receiveXstm xstmInfo: " + obj);
		if (obj != null && !TextUtils.isEmpty(obj.xstm)) {
			try {
				return new XstmBean(obj.xstm);
			} catch (Exception e) {
				e.printStackTrace();
				onRequestError();
			}
		} else {
			Log.i(TAG, "task no date received");
			onRequestError();
		}
		return null;
	}

	@Override
	public int getDownloadStatus() {
		if (mVideoTask != null) {
			return mVideoTask.getDownloadStatus();
		}
		return super.getDownloadStatus();
	}

	@Override
	public void setDownloadStatus(int nStatus) {
		if (mVideoTask != null) {
			mVideoTask.setDownloadStatus(nStatus);
		}
		super.setDownloadStatus(nStatus);
	}

	@Override
	public int getDownloadErrorCode() {
		if (mVideoTask != null) {
			return mVideoTask.getDownloadErrorCode();
		}
		return super.getDownloadErrorCode();
	}

	@Override
	public long getTotalSize() {
		if (mVideoTask != null) {
			return mVideoTask.getTotalSize();
		}
		return super.getTotalSize();
	}

	@Override
	public long getDownloadSize() {
		if (mVideoTask != null) {
			return mVideoTask.getDownloadSize();
		}
		return super.getDownloadSize();
	}
	
	protected void setCanplay() {
		if (mDownloadInfo != null && !mDownloadInfo.canPlay()) {
			long s = System.currentTimeMillis();
			// Gives the percent of segments before the lowest one still downloading: with 100 URLs
			// and a min index of 7, index is 6 and process is 6*100/100 = 6, which reaches 5 and
			// marks the info playable.
			int index = getDownloadingMinIndex() - 1;
			int process = 0;
			if (index > 0) {
				process = index * 100 / mDownloadUrlCount;
				if (process >= 5) {
					mDownloadInfo.setCanPlay(true);
				}
			}
			Log.d("zj", "setCanplay index: " + index + ", process: " + process + ", time: " + (System.currentTimeMillis() - s));
		}
	}

	@Override
	protected void deleteAllFiles() {
		// 子任务已创建时不在此删除文件
		if (mVideoTask == null) {
			super.deleteAllFiles();
		}
	}
}
