/*
 * Works out each game item's display state and progress on a background pool, then refreshes an
 * adapter on the main thread. processData runs four passes in order, so a later pass overrides an
 * earlier one: installed version, finished downloads, recorded downloads, then live download
 * tasks. Items are changed in place on the pool thread, so the adapter sees the new states when
 * notified.
 */
package com.qihoo.video.game;

import android.content.pm.PackageInfo;
import android.util.Log;
import android.widget.BaseAdapter;

import com.qihoo.download.base.AbsDownloadTask;
import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.download.impl.update.AppDownloadTask;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.utils.MainThreadHandlerUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameDataProcessUtils {
	private static GameDataProcessUtils mInstance;
	/**
	 * Four worker threads shared by all processData calls on the single instance.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(4);

	private GameDataProcessUtils() {

	}

	/**
	 * Creates the instance lazily and checks again inside the lock, so concurrent first callers
	 * create only one.
	 */
	public static GameDataProcessUtils getInstance() {
		if (mInstance == null) {
			synchronized (GameDataProcessUtils.class) {
				if (mInstance == null) {
					mInstance = new GameDataProcessUtils();
				}
			}
		}
		return mInstance;
	}

	public void processData(final List<GameItemInfo> lists, final BaseAdapter adapter) {
		threadPool.execute((new Thread(new Runnable() {
			@Override
			public void run() {
				final List<AppDownloadInfo> downloads = GameDownloadDataUtils.getInstance().getDownloadsApps();
				List<AppDownloadInfo> downloadeds = GameDownloadDataUtils.getInstance().getDownloadedApps();
				long minTime = System.currentTimeMillis();
				for (int i = 0; i < lists.size(); i++) {
					try {
						// Installed at the item's version or newer means open; installed but older
						// means update. A package that is not installed throws and is caught,
						// which leaves the state as it was.
						PackageInfo packageInfo = QihuVideoApplication.getContext().getPackageManager().getPackageInfo(lists.get(i).mPackageName, 0);
						if (packageInfo != null) {
							if (lists.get(i).mVersionCode <= packageInfo.versionCode) {
								lists.get(i).mGameState = GameItemInfo.GameState.STATE_OPEN;
							}else{
								lists.get(i).mGameState = GameItemInfo.GameState.STATE_UPDATE;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A finished download marks the item ready to install only when its state is
				// update or init and the downloaded version is at least the item's; for example,
				// item version 5 with downloaded version 5 becomes install. The break stops at the
				// first matching package.
				for (int i = 0; i < downloadeds.size(); i++) {
					for (int j = 0; j < lists.size(); j++) {
						if (downloadeds.get(i).mPackageName.equals(lists.get(j).mPackageName)) {
							if ((lists.get(j).mGameState == GameItemInfo.GameState.STATE_UPDATE
									|| lists.get(j).mGameState == GameItemInfo.GameState.STATE_INIT)
									&& lists.get(j).mVersionCode <= downloadeds.get(i).mVersionCode) {
									lists.get(j).mGameState = GameItemInfo.GameState.STATE_INSTALL;
							}
							break;
						}
					}
				}
				// Recorded downloads copy their percent and show pause unless the item is already
				// open or ready to install.
				for (int i = 0; i < downloads.size(); i++) {
					for (int j = 0; j < lists.size(); j++) {
						if (downloads.get(i).mPackageName.equals(lists.get(j).mPackageName)) {
							lists.get(j).mPercent = downloads.get(i).mPercent;
							if (lists.get(j).mGameState != GameItemInfo.GameState.STATE_OPEN && lists.get(j).mGameState != GameItemInfo.GameState.STATE_INSTALL) {
								lists.get(j).mGameState = GameItemInfo.GameState.STATE_PAUSE;
							}
							break;
						}
					}
				}
				// Live tasks are applied last. Status 10 maps to waiting, 20 to downloading, 30
				// and 50 to pause, and 60 to install; any other status keeps the earlier state,
				// but the task's progress is still copied. Tasks that are not app tasks are
				// skipped.
				int count = GameDownloadManager.getInstance().getDownloadingTaskCount();
				List<AbsDownloadTask> downloadingTasks = GameDownloadManager.getInstance().getDownloadingTaskList();
				for (int i = 0; i < count; i++) {
					AbsDownloadTask absDownloadTask = downloadingTasks.get(i);
					if (absDownloadTask != null && absDownloadTask instanceof AppDownloadTask) {
						AppDownloadTask appDownloadTask = (AppDownloadTask) absDownloadTask;
						for (int j = 0; j < lists.size(); j++) {
							if (appDownloadTask.mAppInfo.mPackageName.equals(lists.get(j).mPackageName)) {
								// map the task's download status onto the game state
								switch (appDownloadTask.getDownloadStatus()) {
								case 10:
									lists.get(j).mGameState = GameItemInfo.GameState.STATE_WAITING;
									break;
								case 20:
									lists.get(j).mGameState = GameItemInfo.GameState.STATE_DOWNLOADING;
									break;
								case 30:
									lists.get(j).mGameState = GameItemInfo.GameState.STATE_PAUSE;
									break;
								case 50:
									lists.get(j).mGameState = GameItemInfo.GameState.STATE_PAUSE;
									break;
								case 60: 
									lists.get(j).mGameState = GameItemInfo.GameState.STATE_INSTALL;
									break;
								}
								lists.get(j).mPercent = appDownloadTask.mCurrProgress;
								break;
							}
						}
					}
				}
				Log.i("time", System.currentTimeMillis() - minTime + "");
				// notifyDataSetChanged has to run on the main thread, so it is posted there after
				// all passes finish.
				MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
					
					@Override
					public void run() {
							adapter.notifyDataSetChanged();
					}
				});
			}
		})));
	}
}
