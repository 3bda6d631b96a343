/*
 * A lazily created singleton wraps a private Manager subclass of the base APK manager and keeps
 * listeners keyed by download URL. Public calls go straight to Manager. Manager's task callbacks
 * find the listener through the task's AppDownloadInfo URL and forward progress, errors, finishing
 * and the install decision. A listener stays registered until deleteDownloadListener is called,
 * and registering another one for the same URL replaces it.
 */
package com.qihoo.download.impl.update;

import android.app.Activity;
import android.content.Context;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.utils.AppFolderManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads and installs APKs that pages offer (web pages, plugins, the cleaner) into the APK
 * folder, telling a listener registered for the download URL how it goes.
 */
public class AppDefaultDownloadManager {
	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a half-built
	 * instance.
	 */
	private static volatile AppDefaultDownloadManager sInstance;
	private final Manager mManager;
	/**
	 * A concurrent map lets registration and lookups run from different threads without extra
	 * locking; it rejects null values, so the listener given to downloadApp must not be null.
	 */
	private final ConcurrentHashMap<String, IAppDownloadManagerListener> mListeners = new ConcurrentHashMap<String, IAppDownloadManagerListener>();

	public interface IAppDownloadManagerListener {
		void onInstall(AppDownloadInfo downloadInfo);

		void onNoInstall(AppDownloadInfo downloadInfo);

		void onTaskDownloadSizeChanged(AbsDownloadTask downloadTask);

		void onTaskError(AppDownloadInfo downloadInfo);

		void onTaskFinished(AppDownloadInfo downloadInfo);
	}

	private AppDefaultDownloadManager(Context context) {
		mManager = new Manager(context);
	}

	public static AppDefaultDownloadManager getInstance() {
		if (sInstance == null) {
			synchronized (AppDefaultDownloadManager.class) {
				if (sInstance == null) {
					// Built with the application context, so the singleton holds no Activity.
					sInstance = new AppDefaultDownloadManager(QihuVideoApplication.getContext());
				}
			}
		}
		return sInstance;
	}

	public static String getDefaultLocalDir() {
		// The trailing separator lets callers append a file name directly.
		return AppFolderManager.getInstance().getApkFileFolder() + File.separator;
	}

	public String getFileName(String downloadUrl) {
		return mManager.getFileName(downloadUrl);
	}

	public boolean isDownloading(String downloadUrl) {
		return mManager.isDownloading(downloadUrl);
	}

	public void downloadApp(Activity activity, AppDownloadInfo info) {
		mManager.downloadApp(activity, info);
	}

	public void downloadApp(Activity activity, AppDownloadInfo info, IAppDownloadManagerListener listener) {
		// Registered before the download starts, so that the earliest callbacks already find it.
		mListeners.put(info.mDownloadUrl, listener);
		mManager.downloadApp(activity, info);
	}

	public void deleteDownloadListener(AppDownloadInfo info) {
		mListeners.remove(info.mDownloadUrl);
	}

	private IAppDownloadManagerListener getListener(AbsDownloadTask task) {
		// Every task reaching these callbacks is taken to be an AppDownloadTask; any other task
		// type would throw ClassCastException here.
		return mListeners.get(((AppDownloadTask) task).mAppInfo.mDownloadUrl);
	}

	private class Manager extends AppBaseDownloadManager {

		Manager(Context context) {
			super(context);
		}

		/** Creates the file once its download has started, as callers check it right after downloadApp. */
		@Override
		protected void downloadApp(AppDownloadInfo info) {
			super.downloadApp(info);
			try {
				new File(info.mLocalPath).createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTaskDownloadSizeChanged(AbsDownloadTask task) {
			super.onTaskDownloadSizeChanged(task);
			IAppDownloadManagerListener listener = getListener(task);
			if (listener != null) {
				listener.onTaskDownloadSizeChanged(task);
			}
		}

		@Override
		public void onTaskError(AbsDownloadTask task) {
			super.onTaskError(task);
			IAppDownloadManagerListener listener = getListener(task);
			if (listener != null) {
				listener.onTaskError(((AppDownloadTask) task).mAppInfo);
			}
		}

		@Override
		public void onTaskFinished(AbsDownloadTask task) {
			// The listener hears of the finish before the base class's own handling runs.
			IAppDownloadManagerListener listener = getListener(task);
			if (listener != null) {
				listener.onTaskFinished(((AppDownloadTask) task).mAppInfo);
			}
			super.onTaskFinished(task);
		}

		@Override
		protected boolean startInstall(AppDownloadInfo info) {
			IAppDownloadManagerListener listener = mListeners.get(info.mDownloadUrl);
			// Entries marked isNoShowInstall skip the base install entirely: they only report
			// onNoInstall and return false.
			if (info.isNoShowInstall) {
				if (listener != null) {
					listener.onNoInstall(info);
				}
				return false;
			}
			// onInstall is reported after the base install has run, whatever it returned.
			boolean installing = super.startInstall(info);
			if (listener != null) {
				listener.onInstall(info);
			}
			return installing;
		}
	}
}
