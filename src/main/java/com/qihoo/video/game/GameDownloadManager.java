/*
 * Specializes the shared app download manager for game downloads, as a lazily created singleton
 * bound to the application context. Its overrides write each task's state into its AppDownloadInfo
 * record and persist that record through ApkDownloadTable: waiting when queued, paused when
 * stopped, and install when finished. They also keep GameDownloadDataUtils in step, dropping an
 * app from the pending list once it starts and adding it to the downloaded list when it finishes.
 * Each task built by createTask registers this manager as its listener, which is how the finish
 * and queue callbacks reach these overrides.
 */
package com.qihoo.video.game;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.download.impl.update.AppDownloadTask;
import com.qihoo.video.QihuVideoMainActivity;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.database.ApkDownloadTable;
import com.qihoo.video.utils.AppFolderManager;

import java.io.File;

public class GameDownloadManager extends MyAppBaseDownloadManager {

	private static volatile GameDownloadManager sInstance = null;

	private GameDownloadManager(Context cxt) {
		super(cxt);
		// Replaces the inherited mDownloadCount with 1 for this manager.
		mDownloadCount = 1;
	}

	public static GameDownloadManager getInstance() {
		if (sInstance == null) {
			synchronized (GameDownloadManager.class) {
				if (sInstance == null) {
					// The application context is used, so the long-lived instance holds no
					// activity.
					sInstance = new GameDownloadManager(QihuVideoApplication.getContext());
				}
			}
		}
		return sInstance;
	}

	@Override
	protected Intent getPendingIntent() {
		// A tap on the download notification opens the main activity. FLAG_ACTIVITY_CLEAR_TOP
		// reuses an existing instance and closes the activities above it, and the extra carries
		// the value game_acitivity under the key redirection.
		Intent notificationIntent = new Intent(mContext, QihuVideoMainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra("redirection", "game_acitivity");
		return notificationIntent;
	}
	
	@Override
	public String getDefaultLocalDir() {
		// The trailing separator lets callers append a file name directly, as deleteDownloadedApk
		// does with the package name plus .apk.
		return AppFolderManager.getInstance().getGameFileFolder() + File.separator;
	}

	@Override
	protected void downloadApp(AppDownloadInfo info) {
		super.downloadApp(info);
		Log.i("xwc", "prepare to start: " + info.mPackageName);
		// Runs after the base call, so the app leaves the pending list, matched by package name,
		// once its download has been started.
		GameDownloadDataUtils.getInstance().removeDownloadsApp(info);
	}

	@Override
	public void stopDownloadApp(AppDownloadInfo info) {
		super.stopDownloadApp(info);
		// The paused state is set after the base stop and then saved to ApkDownloadTable, so the
		// stored record matches the in-memory one.
		info.mState = GameItemInfo.GameState.STATE_PAUSE;
		ApkDownloadTable.getInstance().saveDownloadInfo(info);
	}
	
	@Override
	public void onTaskFinished(AbsDownloadTask pTask) {
		super.onTaskFinished(pTask);
		if (pTask != null && pTask instanceof AppDownloadTask) {
			AppDownloadTask task = (AppDownloadTask) pTask;
	    	// The finished record is marked for install, saved, and added to the in-memory
	    	// downloaded list. addDownloadedApp skips it when that package is already listed.
	    	task.mAppInfo.mState = GameItemInfo.GameState.STATE_INSTALL;
	    	ApkDownloadTable.getInstance().saveDownloadInfo(task.mAppInfo);
	    	GameDownloadDataUtils.getInstance().addDownloadedApp(task.mAppInfo);
	    }
	}
	
	@Override
	protected void onTaskWatting(AbsDownloadTask task) {
		if (task != null && task instanceof AppDownloadTask) {
			AppDownloadTask downTask = (AppDownloadTask) task;
			// Queued tasks are stored in the waiting state. No notification is created here,
			// unlike onNextWattingTaskRetrived.
			downTask.mAppInfo.mState = GameItemInfo.GameState.STATE_WAITING;
			ApkDownloadTable.getInstance().saveDownloadInfo(downTask.mAppInfo);
		}
	}
	
	@Override
	protected void onNextWattingTaskRetrived(AbsDownloadTask task) {
		if (task != null && task instanceof AppDownloadTask) {
			AppDownloadTask downTask = (AppDownloadTask) task;
			downTask.mAppInfo.mState = GameItemInfo.GameState.STATE_WAITING;
			ApkDownloadTable.getInstance().saveDownloadInfo(downTask.mAppInfo);
			// Silent downloads are saved as waiting but get no notification.
			if (!downTask.mAppInfo.mIsSilentDownload) {
			    initNotification(downTask);
			}
		}
	}
	
	@Override
	protected void onNewNotificationShow(AppDownloadTask pTask){
	    // Cancels the notification of every other downloading AppDownloadTask, passing each task's
	    // mId as the notification id, and leaves pTask's own notification alone.
	    int listSize = getDownloadingTaskCount();
	    for (int i = 0; i < listSize; i++) {
		AbsDownloadTask task = getDownloadingTaskList().get(i);
		if (task != null && task instanceof AppDownloadTask && task != pTask) {
		    AppDownloadTask appTask = (AppDownloadTask) task;
	    	mNotifManager.cancel(appTask.mId);
	            Log.i("notification Cancel: ", "appName: " + appTask.mAppInfo.mAppName + "  id: " + appTask.mId);
	    }
	 }
	}

	@Override
	public AppDownloadTask createTask(Object obj) {
		if (obj != null && obj instanceof AppDownloadInfo) {
			AppDownloadInfo info = (AppDownloadInfo) obj;
			AppDownloadTask task = new GameCenterAppDownloadTask(info);
			if (mLogManager != null) {
				// Presets the locally stored length for the task's key from the log manager. When
				// mLogManager is null the field keeps its default.
				task.mLocalContentLength = mLogManager.getFileLength(task.getKey());
			}
			// The notification id is the task's hashCode. onNewNotificationShow later passes this
			// value to cancel.
			task.mId = task.hashCode();
			addTask(task);
			// Setting this manager as listener routes the task's callbacks, such as
			// onTaskFinished, back into this class.
			task.setTaskListener(this);
			return task;
		}
		// Anything other than an AppDownloadInfo, including null, yields no task.
		return null;

	}
}
