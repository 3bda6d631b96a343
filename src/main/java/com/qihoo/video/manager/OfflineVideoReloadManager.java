/*
 * Rebuilds download records for video files already sitting in a download directory. findVideoInfo
 * deletes the directory's .tmp files, then sends the remaining file names in batches to
 * OfflineVideoInfoRequest, each request carrying the directory path. Replies come back through
 * OnRecivedData. Each returned entry whose file still exists is either saved as a finished
 * download or has its file deleted. Observers are notified at the end. The mIsRequested flag links
 * a scan to its replies, and isNeedReload reads it.
 */
package com.qihoo.video.manager;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.download.DownloadedGroupManager;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.OfflineVideoInfoRequest;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

/**
 * 离线视频重新加载
 *
 */

public class OfflineVideoReloadManager extends Observable implements AsyncRequest.OnRecivedDataListener {
	
	private static final String TAG = "OfflineVideoReloadManager";
	
	private static OfflineVideoReloadManager sInstance = null;
	/**
	 * Set true once findVideoInfo accepts a real directory, and set back to false only when a
	 * reply carries no list. So isNeedReload answers true before any scan and again after a failed
	 * reply.
	 */
	private boolean mIsRequested = false;
	
	/**
	 * Batch size: at most this many file names go into one request.
	 */
	private static final int MAX_RELOAD_COUNT = 10;
	
	private OfflineVideoReloadManager() {
		
	}
	
	public static synchronized OfflineVideoReloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new OfflineVideoReloadManager();
		}
		return sInstance;
	}
	
	public boolean isNeedReload() {
		Log.d(TAG, "mIsRequested: " + mIsRequested);
		if (!mIsRequested) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 组装异步请求 数据
	 * @param dir	下载目录
	 */
	public void findVideoInfo(File dir) {
		Log.e(TAG, "findVideoInfo dir: "+ dir + ", mIsRequested: "+mIsRequested);
		// A null, missing or non-directory argument returns before the flag is touched, so such
		// calls leave isNeedReload unchanged.
		if (dir != null && dir.exists() && dir.isDirectory()) {
			mIsRequested = true;
		} else {
			return;
		}
		File[] childFile = dir.listFiles();
		//删除特定文件
		deleteTempFile(childFile);
		
		// Listed again after the deletion so the removed .tmp entries are left out of the
		// requests.
		childFile = dir.listFiles();
		if (childFile != null && childFile.length > 0) {
			String fileDir = dir.getAbsolutePath();
			int len = childFile.length;
			// Ceiling division: 23 files give (23 + 9) / 10 = 3 batches covering indexes 0-9,
			// 10-19 and 20-22, with the last end clamped by Math.min.
			int count = (len + MAX_RELOAD_COUNT - 1) / MAX_RELOAD_COUNT;
			for (int j = 0; j < count; j++) {
				StringBuffer stringBuffer = new StringBuffer();
				int end = Math.min((j + 1) * MAX_RELOAD_COUNT, len);
				for (int i = j * MAX_RELOAD_COUNT; i < end; i++) {
					File file = childFile[i];
					stringBuffer.append(file.getName()).append("|");
				}
				if (stringBuffer.length() > 0) {
					// Drops the trailing separator so a batch reads a|b|c.
					stringBuffer.deleteCharAt(stringBuffer.length() -1);
					Log.d(TAG, "findVideoInfo stringBuffer: " + stringBuffer.toString());
					request(fileDir, stringBuffer.toString());
				}
			}
		}
	}
	
	private void deleteTempFile(File[] childFile) {
		if (childFile != null && childFile.length > 0) {
			for (File file : childFile) {
				if (file.getName().endsWith(".tmp")) {
					Log.e(TAG, "delete tmp file : "+file.getAbsolutePath());
					FileUtils.deleteFile(file.getAbsolutePath());
				}
			}
			
		}
	}
	
	/**
	 * 异步请求获取离线视频信息
	 */
	private void request(String fileDir, String fileName) {
		Log.e(TAG, "request fileDir : "+ fileDir +", fileName: "+fileName);
		if (!TextUtils.isEmpty(fileName)) {
			OfflineVideoInfoRequest request = new OfflineVideoInfoRequest();
			request.setFileDir(fileDir);
			request.setOnRecivedDataListener(this);
			request.executeOnPoolExecutor(fileName);
		}
	}
	
	@Override
	public void OnRecivedData(AsyncRequest request, Object data) {
		// A null or non-list reply counts as failure and clears the flag so a later scan can run.
		// An empty list returns without clearing it and without notifying observers.
		if (data == null || !(data instanceof ArrayList)) {
			mIsRequested = false;
			Log.e(TAG, "OnRecivedData failed data: "+data+", mIsRequested: "+mIsRequested);
			return;
		}
		@SuppressWarnings("unchecked")
		ArrayList<DownloadInfo> list = (ArrayList<DownloadInfo>) data;
		if (list == null || list.size() <= 0) {
			return;
		}
		// Each batch request carries its own directory, which is used to turn this reply's trace
		// names into files.
		String fileDir = ((OfflineVideoInfoRequest) request).getFileDir();
		for (DownloadInfo downloadInfo : list) {
			final String tracename = downloadInfo.getDownloadKey().tracename;
			final File srcFile = new File(fileDir + File.separator + tracename);
			if (!srcFile.exists()) {
				continue;
			}
			String id = downloadInfo.getDownloadKey().id;
			// Entries with an id are rebuilt as finished local downloads, with size and date read
			// from disk. Entries without one have their file or folder deleted through the default
			// handler thread instead of here.
			if (!TextUtils.isEmpty(id)) {
				downloadInfo.setDownloadFrom(1);
				downloadInfo.setStatus(DownloadStatus.STATUS_FINISHED);
				long totalSize = getTotalSize(srcFile);
				downloadInfo.setTotalSize(totalSize);
				downloadInfo.setDownloadedDate(srcFile.lastModified());
				downloadInfo.setLocalFile(srcFile.getAbsolutePath());
				addDownloadInfo(downloadInfo);
			} else {
				final String filePath = srcFile.getAbsolutePath();
				Log.e(TAG, "deleteFolder file: "+filePath);
				HandlerThreadManager.getInstance().getDefaultThreadHandler().post(new Runnable() {
					
					@Override
					public void run() {
						deleteFile(filePath);
					}
				});
			}
		}
		// Observable's no-argument notifyObservers passes null to the override below, which marks
		// the object changed so observers are really called.
		notifyObservers();
	}
	
	/**
	 * 把创建的DownloadInfo加入数据库
	 */
	private void addDownloadInfo(DownloadInfo downloadInfo) {
		final DownloadedGroupManager downloadedGroupManager = CommonProvider.getInstance().getDownloadedGroupManager();
		DownloadKey downloadKey = downloadInfo.getDownloadKey();
		// For any catelog other than 3, an existing group's record of this episode is deleted
		// before the rebuilt entry is added.
		if (downloadKey.catelog != 3) {
			DownloadGroup group = downloadedGroupManager.getDownloadGroup(downloadKey.id, downloadKey.catelog);
			if (group != null) {
				group.deleteEpisodeDatabase(downloadKey.episode);
			}
		}
		downloadedGroupManager.add(downloadInfo);
	}
	
	/**
	 * 获取该文件的大小
	 * @param file
	 * @return 文件大小，目录则为其直接子文件大小之和
	 */
	private long getTotalSize(File file) {
		// A missing file, or a directory whose listing returns null, yields 0.
		long totalSize = 0;
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				File[] childFiles = file.listFiles();
				if (childFiles != null) {
					for (File childFile : childFiles) {
						totalSize = totalSize + childFile.length();
					}
					return totalSize;
				}
			} else {
				totalSize = file.length();
			}
		}
		return totalSize;
	}
	
	/* (non-Javadoc)
	 * @see java.util.Observable#notifyObservers(java.lang.Object)
	 */
	@Override
	public void notifyObservers(Object data) {
		// Without setChanged, Observable skips notifying its observers.
		setChanged();
		super.notifyObservers(data);
	}
	
	/**
	 * For a directory, only its direct children are deleted before the directory itself; a plain
	 * file is deleted directly.
	 */
	private void deleteFile(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] childFiles = file.listFiles();
					if (childFiles != null) {
						for (File childFile : childFiles) {
							childFile.delete();
							Log.e(TAG, "deleteFile file: "+childFile.getAbsolutePath());
						}	
					}
				}
				file.delete();
			}
		}
	}
}
