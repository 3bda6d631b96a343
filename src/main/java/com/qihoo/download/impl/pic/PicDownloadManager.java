/*
 * Keeps one shared manager that downloads pictures, each to a file in the app's picture folder
 * named by the MD5 of its URL. startDownload reuses a task already in the downloading list for the
 * same URL, or creates and registers a new PicDownloadTask, then hands it to the base manager.
 * Each time the base manager retrieves the next waiting task, a background pass deletes the oldest
 * entry once the folder holds 20 or more. deletePic removes a URL's file and its ".tmp" sibling
 * off the calling thread, using the same path mapping as isDownloaded and the tasks.
 */
package com.qihoo.download.impl.pic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.base.BaseDownloadTaskManager;
import com.qihoo.download.base.utils.MD5Utils;
import com.qihoo.download.impl.DownloadNetworkControll;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.httpservices.ParallelAsyncTask;
import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.FileUtils;

import java.io.File;

/**
 * @ClassName: PicDownloadManager
 * @Description:下载图片
 */
public class PicDownloadManager extends BaseDownloadTaskManager {

	/**
	 * Runs on the pool executor and takes a URL as its first argument. It does nothing when there
	 * is no argument or the URL is empty; otherwise it deletes both the mapped file and that path
	 * with ".tmp" appended. Exceptions are printed, not rethrown, so a failing delete ends the
	 * task quietly.
	 */
	public class DeleteFileTask extends ParallelAsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				String url = "";
				if (params.length >= 1)
					url = params[0];
				if (TextUtils.isEmpty(url))
					return null;
				String savePath = getMappingCachePath(url);
				String temp = savePath + ".tmp";
				deleteFile(savePath);
				deleteFile(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Runs the cache trimming off the caller's thread; each run removes at most one entry.
	 */
	public class DeleteOldFileTask extends ParallelAsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			clearOldesFile();
			return null;
		}
	};

	/**
	 * Entry count at which clearOldesFile starts deleting: 19 entries are kept, 20 or more lose
	 * their oldest entry.
	 */
	private final int MAX_CACAHE_NUM = 20;
	private static volatile PicDownloadManager sInstance;

	protected DownloadNetworkControll mNetworkControll;

	private PicDownloadManager(Context context) {
		super(context);
		mDownloadCount = 1;
		// Created once here and shared by every task that startDownload creates.
		mNetworkControll = createNetworkControll();
	}

	/**
	 * Double-checked locking on the class, with a volatile field, so the instance is built once
	 * and other threads see it fully built.
	 */
	public static PicDownloadManager getInstance() {
		if (sInstance == null) {
			synchronized (PicDownloadManager.class) {
				if (sInstance == null) {
					sInstance = new PicDownloadManager(QihuVideoApplication.getContext());
				}
			}
		}
		return sInstance;
	}

	/**
	 * Protected so a subclass can supply another controller; this one allows downloads over 3G.
	 */
	protected DownloadNetworkControll createNetworkControll() {
		DownloadNetworkControll mNetworkControll = new DownloadNetworkControll();
		mNetworkControll.setAllow3GDownload(true);
		return mNetworkControll;
	}

	/**
	 * 查询图片是否下载到本地
	 */
	public boolean isDownloaded(String videoAdUrl) {
		// Builds the same path as getMappingCachePath and PicDownloadTask. When the file is
		// missing, it creates the parent folder as a side effect and still returns false. A null
		// URL throws NullPointerException from getBytes.
		String savePath = AppFolderManager.getInstance().getSelfPicFolder()
				+ File.separator + MD5Utils.encode(videoAdUrl.getBytes());
		if (TextUtils.isEmpty(savePath)) {
			return false;
		}

		File saveFilePath = new File(savePath);
		if (saveFilePath.exists()) {
			return true;
		} else {
			File parent = saveFilePath.getParentFile();
			if (parent != null) {
				if (!parent.exists()) {
					parent.mkdirs();
				}
			}
		}
		return false;
	}

	/**
	 * The same URL always maps to the same file: picture folder, separator, then the MD5 of the
	 * URL bytes.
	 */
	public String getMappingCachePath(String videoAdUrl) {
		String savePath = AppFolderManager.getInstance().getSelfPicFolder()
				+ File.separator + MD5Utils.encode(videoAdUrl.getBytes());
		return savePath;
	}


	public void startDownload(String url) {
		if (TextUtils.isEmpty(url))
			return;
		//先在正在下载的任务里查找task，没有则新建
		PicDownloadTask targetTask = (PicDownloadTask) findTask(url);
		// createTask already adds the new task to the manager. Only a new task gets the shared
		// network controller here; a task found in the list keeps whatever it already has.
		if (targetTask == null) {
			targetTask = (PicDownloadTask) createTask(url);
			targetTask.setNetworkControll(mNetworkControll);
			Log.i("xwc", "not find, startdownload: " + url);
		} else {
			Log.i("xwc", "find it !!!!: " + url + "...");
		}
		super.startTask(targetTask);
	}

	/**
	 * Each handoff of a waiting task also queues one trimming pass, so the folder shrinks by at
	 * most one entry per task retrieved.
	 */
	@Override
	protected void onNextWattingTaskRetrived(AbsDownloadTask task) {
		super.onNextWattingTaskRetrived(task);
		DeleteOldFileTask deleteOldFileTask = new DeleteOldFileTask();
		deleteOldFileTask.executeOnPoolExecutor();
	}

	/**
	 * Returns null at once for null input. Otherwise it searches only mDownloadingTaskList and
	 * holds that list's lock while the inherited two-argument findTask walks it.
	 * PicDownloadTask.equals also accepts a plain URL string.
	 */
	@Override
	protected AbsDownloadTask findTask(Object obj) {
		AbsDownloadTask target = null;
		if (obj == null)
			return target;
		synchronized (mDownloadingTaskList) {
			target = findTask(obj, mDownloadingTaskList);
		}
		return target;
	}

	/*
	 * 删除图片文件
	 */
	public void deletePic(String url) {
		Log.i("xwc", "deletePic: " + url);
		// Deletion is asynchronous, so the method returns before the files are gone.
		DeleteFileTask deleteFileTask = new DeleteFileTask();
		deleteFileTask.executeOnPoolExecutor(url);
	}

	/**
	 * Handles a path that is a file or a directory. A missing path matches neither branch and is
	 * ignored.
	 */
	private void deleteFile(String path) {
		try {
			Log.i("xwc", "deleteFile: " + path);
			File file = new File(path);
			if (file != null && file.isFile()) {
				FileUtils.deleteFile(file.getAbsolutePath());
			} else if (file != null && file.isDirectory()) {
				FileUtils.deleteDirectory(file.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans the picture folder and does nothing below 20 entries. Otherwise it deletes the entry
	 * with the smallest lastModified. Example: with 21 files, one is removed and 20 remain, so the
	 * next run deletes again. The elapsed milliseconds are logged at the end.
	 */
	private void clearOldesFile() {
		try {
			Log.i("xwc", "clearOldestFile");
			long ts1 = System.currentTimeMillis();
			String folder = AppFolderManager.getInstance().getSelfPicFolder();
			File dir = new File(folder);
			if (dir != null && dir.isDirectory()) {
				File[] files = dir.listFiles();
				if (files.length < MAX_CACAHE_NUM) {
					Log.i("xwc", "no need to delete, current file num: " + files.length);
				} else {
					Log.i("xwc", "current file num: " + files.length);
					// A linear pass starts from the first entry and replaces it whenever a later
					// one is strictly older, so on a tie the earlier entry is kept.
					File oldestFile = files[0];
					for (int i = 1; i < files.length; i++) {
						if (files[i].lastModified() < oldestFile.lastModified()) {
							oldestFile = files[i];
						}
					}
					if (oldestFile != null && oldestFile.isFile()) {
						FileUtils.deleteFile(oldestFile.getAbsolutePath());
						Log.i("xwc", "delete :" + oldestFile.getAbsolutePath());
					} else if (oldestFile != null && oldestFile.isDirectory()) {
						FileUtils.deleteDirectory(oldestFile.getAbsolutePath());
					}
				}
			}
			Log.i("xwc", ""+(System.currentTimeMillis()-ts1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The no-argument form yields no task; tasks are created only from a URL.
	 */
	@Override
	public AbsDownloadTask createTask() {
		return null;
	}

	@Override
	public AbsDownloadTask createTask(Object obj) {
		// Null or non-String input returns null. A String creates a task, adds it to the manager
		// and makes this manager its listener.
		if (obj != null && obj instanceof String) {
			String url = (String) obj;
			PicDownloadTask task = new PicDownloadTask(url);
			addTask(task);
			task.setTaskListener(this);
			return task;
		}
		return null;
	}
}
