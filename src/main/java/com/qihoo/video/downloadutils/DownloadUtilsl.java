/*
 * Turns a DownloadKey into a queued video download, shared by the other download helpers. Each
 * entry point first skips a key whose id, catelog, episode and refUrl already exist in
 * CommonProvider. It then wraps the key in a DownloadInfo with a task type, has VideoTaskFactory
 * build the task, copies the task's save path back into the info, queues the task and toasts the
 * title. Subclasses call the protected entry points from their async request callbacks and report
 * failures through the single DownloadStatusListener. Each class in this hierarchy keeps its own
 * lazily created static instance, so the toast and the listener belong to one instance and are not
 * shared across subclasses.
 */
package com.qihoo.video.downloadutils;

import android.util.Log;
import android.widget.Toast;

import com.qihoo.download.impl.VideoTaskFactory;
import com.qihoo.download.impl.video.VideoDownloadTask;
import com.qihoo.video.R;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadTaskType;
import com.qihoo.video.download.DownloadType;

/**
 * 下载工具类
 */
public class DownloadUtilsl {

	/**
	 * One toast is reused for every message of this instance, so a new message replaces the text
	 * on screen instead of queuing another toast.
	 */
	private Toast mToast = null;
	protected static DownloadUtilsl downloadUtils = null;

	private DownloadStatusListener listener = null;
	private String title = null;

	/**
	 * The toast is created on first use with the application context; every call then sets the
	 * text and shows it again.
	 */
	protected void ShowToast(int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(QihuVideoApplication.getContext(), resId,
					Toast.LENGTH_SHORT);
		}
		mToast.setText(resId);
		mToast.show();
	}

	protected void ShowToast(String message) {
		if (mToast == null) {
			mToast = Toast.makeText(QihuVideoApplication.getContext(), message,
					Toast.LENGTH_SHORT);
		}
		mToast.setText(message);
		mToast.show();
	}

	public interface DownloadStatusListener {
		public void onDownloadError(String refUrl, int episode, Object userInfo);
	}
	public void setDownloadStatusListener(DownloadStatusListener l) {
		this.listener = l;
	}
	/**
	 * Does nothing when no listener is set, and only the listener from the latest
	 * setDownloadStatusListener call is told.
	 */
	protected void notifyDownloadStatusError(String refUrl, int episode, Object userInfo) {
		if (listener != null)
			listener.onDownloadError(refUrl, episode, userInfo);
	}

	/**
	 * Lazy singleton, synchronized so that concurrent first calls still create one instance; each
	 * subclass declares its own static getInstance that hides this one.
	 */
	public static synchronized DownloadUtilsl getInstance() {
		if (downloadUtils == null) {
			downloadUtils = new DownloadUtilsl();
		}
		return downloadUtils;
	}

	public void downloadWithRealUrl(String downloadUrl, String title,
			String subTitle, String refurl, byte catelog, String id,
			int episode, String website, String posterImageUrl,
			String quality, long xstm) {
		// A video that is already queued returns silently, with no toast and no listener call.
		if (CommonProvider.getInstance().isExistVideoInDownload(id, catelog, episode, refurl))
			return;
		DownloadKey downloadKey = new DownloadKey();
		downloadKey.title = title;
		downloadKey.subTitle = subTitle;
		downloadKey.catelog = catelog;
		downloadKey.id = id;
		downloadKey.episode = episode;
		downloadKey.refUrl = refurl;
		downloadKey.website = website;
		// xstm is carried as text, so 1234 becomes "1234".
		downloadKey.xstm = String.valueOf(xstm);
		downloadKey.coverImage = posterImageUrl;
		downloadKey.type = DownloadType.TYPE_NORMAL;
		downloadKey.quality = quality;
		DownloadInfo downloadInfo = new DownloadInfo(downloadKey);
		downloadInfo.taskType = DownloadTaskType.GENUINE_TASK;
		VideoDownloadTask downloadTask = VideoTaskFactory.getInstance()
				.buildDownloadTask(downloadInfo);
		// The save path is only known once the factory has built the task, so the info gets it
		// afterwards.
		downloadInfo.setLocalFile(downloadTask.getSavePath());
		// Always queued with false for the network flag, while the DownloadKey overload passes the
		// key's is3G.
		CommonProvider.getInstance().addDownloadTask(downloadTask, false);

		// Uses the subtitle when there is one, else the title, followed by the cache-added string.
		String toastContent = downloadKey.subTitle == null ? downloadKey
				.title : downloadKey.subTitle;
		toastContent += QihuVideoApplication
				.getContextString(R.string.download_add_to_cache);
		ShowToast(toastContent);
	}

	public void downloadWithRealUrl(DownloadKey downLoadKey) {
		if (CommonProvider.getInstance().isExistVideoInDownload(downLoadKey.id, downLoadKey.catelog, downLoadKey.episode, downLoadKey.refUrl))
			return;
		DownloadInfo downloadInfo = new DownloadInfo(downLoadKey);
		downloadInfo.taskType = DownloadTaskType.GENUINE_TASK;
		VideoDownloadTask downloadTask = VideoTaskFactory.getInstance().buildDownloadTask(downloadInfo);
		downloadInfo.setLocalFile(downloadTask.getSavePath());
		CommonProvider.getInstance().addDownloadTask(downloadTask, downLoadKey.is3G);
		
		String toastContent = downLoadKey.subTitle == null ? downLoadKey.title : downLoadKey.subTitle;
		toastContent += QihuVideoApplication.getContextString(R.string.download_add_to_cache);
		ShowToast(toastContent);
	}

	/**
	 * 用下载sdk下载(qvod)
	 * @param downloadKey 
	 */
	protected void downloadWithQvodSdk(DownloadKey downloadKey) {
		if (CommonProvider.getInstance().isExistVideoInDownload(downloadKey.id, downloadKey.catelog, downloadKey.episode, downloadKey.refUrl))
			return;
		DownloadInfo downloadInfo = new DownloadInfo(downloadKey);
		// Same flow as downloadWithRealUrl(DownloadKey), except the task type is UNKNOWN_TASK
		// instead of GENUINE_TASK.
		downloadInfo.taskType = DownloadTaskType.UNKNOWN_TASK;
		VideoDownloadTask downloadTask = VideoTaskFactory.getInstance().buildDownloadTask(downloadInfo);
		downloadInfo.setLocalFile(downloadTask.getSavePath());
		CommonProvider.getInstance().addDownloadTask(downloadTask, downloadKey.is3G);

		String toastContent = downloadKey.subTitle == null ? downloadKey.title : downloadKey.subTitle;
		toastContent += QihuVideoApplication.getContextString(R.string.download_add_to_cache);
		ShowToast(toastContent);
	}
	/**
	 * 用下载sdk下载(leshi)
	 * @param downloadKey 
	 * @param vid 
	 */
	protected void downloadWithLeshiSdk(DownloadKey downloadKey, String vid) {
		testDownloadWithLeshiSdk(downloadKey, vid);
	}
	protected void testDownloadWithLeshiSdk(DownloadKey downloadKey, String vid) {
	    downloadKey.xstm = vid;	// vid 存入 xstm 字段后按真实地址下载
	    // Going through this overload means the vid path gets the existence check, GENUINE_TASK
	    // and the key's is3G flag.
	    downloadWithRealUrl(downloadKey);
	    Log.d("zj", "testDownloadWithLeshiSdk title: " +downloadKey.subTitle);
	} 
}
