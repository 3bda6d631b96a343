/*
 * Singleton provider that loads the saved magic download records from the database into a task
 * list when it is built, then runs those tasks one at a time. startSequence starts waiting tasks
 * through nextTask while fewer than THREAD_COUNT tasks are downloading. Finishing, stopping or
 * deleting a task calls startSequence again, so the next waiting task takes the freed slot. Most
 * access to mTaskList locks the list itself; a few methods also lock the provider. Removed tasks
 * are passed to DownloadMagicPlayedManager so that isRefUrl still recognises their URLs, and push
 * records are kept in step through OfflinePushInfoManager.
 */
package com.qihoo.video.download;

import android.util.Log;

import com.qihoo.download.impl.VideoTaskFactory;
import com.qihoo.download.impl.video.VideoDownloadTask;
import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.manager.OfflinePushInfoManager;
import com.qihoo.video.manager.OfflineVideoPushManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MagicProvider extends AbsDownloadDataProvider {
	
	/**
	 * Allows one download at a time; the same value is also each task's download thread count.
	 */
	private static final int THREAD_COUNT = 1;
	/**
	 * needRequestDownloadMagic and isGetDownloadMagic both return true while the list holds fewer
	 * than 3 tasks.
	 */
	private static final int PAGE_SIZE = 3;
	/**
	 * Created eagerly, so the database load in the constructor runs when the class is first used.
	 */
	private static MagicProvider INSTANCE = new MagicProvider();

	private List<VideoDownloadTask> mTaskList = new ArrayList<VideoDownloadTask>();
	private int maxDownloadMagic=PAGE_SIZE;
	private DownloadMagicPlayedManager playedManager=null;
	
	private LockTool mLock;
	public static MagicProvider getInstance() {
		return INSTANCE;
	}

	private MagicProvider() {
		super(THREAD_COUNT);
		mLock = new LockTool();
		// Loaded tasks keep their stored status and are not started here; startLastDownloadingTask
		// resumes them.
		initDownloadFormDatabase();
		getDownloadMagicPlayedManager();
	}
	
	private void initDownloadFormDatabase() {
		List<DownloadInfo> taskList = SQLiteHelper.getInstance().findDownloadsMagic();
		List<DownloadInfo> sortList = new ArrayList<DownloadInfo>(taskList);
		for(DownloadInfo info : sortList){
			VideoDownloadTask task = VideoTaskFactory.getInstance().buildDownloadTask(info);
			task.setDownloadThreadCount(THREAD_COUNT);
            task.setNetworkControll(mNetworkControll);
			task.setTaskListener(this);
			mTaskList.add(task);
		}
        
    }
	
	public DownloadMagicPlayedManager getDownloadMagicPlayedManager() {
		if (playedManager == null) {
			playedManager=DownloadMagicPlayedManager.getInstance();
		} 
		return playedManager;
	}

	public VideoDownloadTask nextTask() {
		Log.i("jy", "provider nextTask");
		
		synchronized (mTaskList) {
		synchronized (mTaskList) {
			for(VideoDownloadTask task : mTaskList){
				DownloadInfo info = task.getDownloadInfo();
				// Takes the first waiting task in list order. Its new downloading status is saved
				// and announced before it is returned, so the next call skips it. Returns null
				// when no task is waiting.
				if(info.getStatus() == DownloadStatus.STATUS_WAITING){
					info.setStatus(DownloadStatus.STATUS_DOWNLOADING);
					SQLiteHelper.getInstance().saveDownload(info);
					notifyDataChanged(info);
					return task;
				}
			}
		}
		}
		return null;
	}

	@Override
	protected void setFinished(DownloadInfo info){
		Log.i("jy", "magic provider setFinished " + info.getTitle());
		SQLiteHelper.getInstance().saveDownload(info);
		// Scheduling runs again so that a waiting task can use the slot this task has freed.
		startSequence();
		OfflinePushInfoManager.getInstance().setFinished(info.getDownloadKey().autoId);
	}

	public DownloadInfo getDownloadInfo(int index) {
		// An index at or past the end of the list gives null.
		if (index < getCount()) {
			return mTaskList.get(index).getDownloadInfo();
		}
		return null;
	}

	public int getCount() {
		return mTaskList.size();
	}

	public void addDownloadTask(VideoDownloadTask task) {
		DownloadInfo info = task.getDownloadInfo();
		synchronized (mTaskList) {
		// A task whose info equals one already queued is not added, but requestStart still runs
		// for that info.
		if (findTask(info) == null) {
			task.setNetworkControll(mNetworkControll);
			task.setTaskListener(this);
			mTaskList.add(task);
			task.waittingDownload();
		}
		}
		requestStart(info);
	}

	public void remove(DownloadInfo info) {
		deleteTask(info);
		// The removed info is recorded with the played manager, so isRefUrl keeps reporting its
		// URL as known.
		playedManager.addTask(info);
		OfflinePushInfoManager.getInstance().removePushInfo(info.getDownloadKey().autoId);
	}

	@Override
	protected boolean hasDownloadingTask() {
		synchronized (mTaskList) {
		for (VideoDownloadTask task : mTaskList) {
			DownloadInfo info = task.getDownloadInfo();
			DownloadStatus status = info.getStatus();
			if(status == DownloadStatus.STATUS_DOWNLOADING)
				return true;
		}
		}
		return false;
	}
	/*
	 * return argument info if exist, else null.
	 */
	private DownloadInfo findByUrl(String url) {
		synchronized (mTaskList) {
		for (VideoDownloadTask task : mTaskList) {
			DownloadInfo info=task.getDownloadInfo();
			// Matches only an exact string, and tasks without a ref URL are skipped.
			if(info.getRefUrl()!=null&&info.getRefUrl().compareTo(url)==0)
				return info;
		}
		}
		return null;
	}
	@Override
	public boolean isRefUrl(String url) {
		DownloadInfo rinfo = findByUrl(url);
		DownloadInfo rplinfo = playedManager.findByUrl(url);
		return rinfo != null || rplinfo != null;
	}
	public boolean needRequestDownloadMagic() {
		if (getCount()<maxDownloadMagic) {
			return true;
		}
		return false;
	}
	@Override
	protected void setTerminateAll(DownloadError error) {
		Log.i("jy", "CommonProvider terminate all error: " + error);
		if (mTaskList != null) {
			synchronized (mTaskList) {
				for (VideoDownloadTask task : mTaskList) {
					DownloadInfo info = task.getDownloadInfo();
					Log.i("jy", "CommonProvider terminate " + info.getSubTitle() + ", status: " + info.getStatus());
					// Both waiting and downloading tasks get the error, but only downloading ones
					// are stopped.
					if((info.getStatus() == DownloadStatus.STATUS_DOWNLOADING) || (info.getStatus() == DownloadStatus.STATUS_WAITING) ){
						info.setError(error);
						if((info.getStatus()) == DownloadStatus.STATUS_DOWNLOADING )
							task.stopDownload();
						notifyDataChanged(info);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		Log.i("jy", "MagicProvider resume all");
		if(mTaskList != null){
			synchronized(mTaskList){
			for(VideoDownloadTask task : mTaskList){
				DownloadInfo info = task.getDownloadInfo();
				DownloadStatus status = info.getStatus();
				// Tasks that were terminated or failed are put back to waiting and asked to start
				// again.
				if(status == DownloadStatus.STATUS_TERMINAL || status == DownloadStatus.STATUS_ERROR){
					Log.i("jy", "MagicProvider resume " + info.getSubTitle());
					task.waittingDownload();
					requestStart(info);
				}
				}
			}
		}
	}

	@Override
	protected int getDownloadingTotal() {
		int count = 0;
		synchronized(mTaskList){
		for (VideoDownloadTask task : mTaskList) {
			// Counts only tasks that have not finished downloading, while getDownloadTotal counts
			// every task.
			if (!task.isDownloaded()) {
				count++;
			}
		}
		}
		return count;
	}
	
	@Override
	protected int getDownloadTotal() {
		return mTaskList.size();
	}
	//已被选中的任务数量
	public synchronized int getDownloadingTaskCheckedCount() {
		int count = 0;
		for (int i = 0; i < getCount(); i++) {
			DownloadInfo info = getDownloadInfo(i);
			if (info.getChecked()) {
				count++;
			}
		}
		return count;
	}
	
	public synchronized void deleteDownloadingTask() {
		// Runs backwards because remove takes entries out of mTaskList, which would shift the
		// indexes still to be visited.
		for (int i = getCount() - 1; i >= 0; i--) {
			DownloadInfo info = getDownloadInfo(i);
			if (info.getChecked()) {
				remove(info);
			}
		}
	}
	public synchronized void removeAll() {
		synchronized (mTaskList) {
			for (VideoDownloadTask task : mTaskList) {
				task.deleteDownload();
				SQLiteHelper.getInstance().deleteDownload(task.getDownloadInfo(),false);
			}
			mTaskList.clear();
		}
		OfflinePushInfoManager.getInstance().clearInfos();
		OfflinePushInfoManager.getInstance().clearPushImages();
		OfflineVideoPushManager.getInstance().cancelOfflineNotifaction();
		
	}
	public boolean isGetDownloadMagic() {
		if (getCount() < PAGE_SIZE) {
			return true;
		} else {
			return false;
		}
	}

	public synchronized int getDownloadOnTaskIndex(DownloadInfo tmpInfo) {
		for (int i = 0; i < getCount(); i++) {
			DownloadInfo info = getDownloadInfo(i);
			// Compares by identity, not equals, so only the very same info object matches.
			if (info == tmpInfo) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 按序列开始下载任务，作为主调度函数
	 */
	@Override
	protected void startSequence() {
		// The locks are released only when no waiting task is left. If the loop ends because the
		// one slot is already busy (for example, a task is downloading on entry), the locks stay
		// held.
		mLock.acquireWakeLock();
		while(getWorkingTaskCount() < THREAD_COUNT){
			VideoDownloadTask task = nextTask();
			if(task == null){
				mLock.releaseWakeLock();
				break;
			}
			task.startDownload();
			DownloadInfo info = task.getDownloadInfo();
			info.setStatus(DownloadStatus.STATUS_DOWNLOADING);
		}
		
	}

	private int getWorkingTaskCount() {
		int count = 0;
		if (mTaskList != null) {
			synchronized (mTaskList) {
				for (VideoDownloadTask task : mTaskList) {
					if (task.isDownloading()) {
						count++;
					}
				}
			}
		}
		return count;
	}

	@Override
	protected void stopTask(DownloadInfo info){
		VideoDownloadTask task = findTask(info);
		if(task != null){
			task.stopDownload();
			startSequence();
		}
	}
	
	@Override
	public void deleteTask(DownloadInfo info) {
		VideoDownloadTask task = findTask(info);
		if(task != null){
			task.deleteDownload();
			synchronized (mTaskList) {
				mTaskList.remove(task);
			}
			startSequence();
		}
	}
	
	/**
	 * Matches on DownloadInfo.equals and returns the first task found, or null.
	 */
	private VideoDownloadTask findTask(DownloadInfo info) {
		synchronized (mTaskList) {
		for(VideoDownloadTask task : mTaskList){
			if(task.getDownloadInfo().equals(info))
				return task;
		}
		}
		return null;
	}
	
	@Override
	public void startLastDownloadingTask() {
		// On restore, a task saved as downloading starts while a slot is free. Once a task counts
		// as downloading, any later saved-downloading task is set back to waiting instead.
		for(VideoDownloadTask task : mTaskList){
			DownloadInfo info = task.getDownloadInfo();
			Log.i("jy", "startLastDownloadingTask: " + info.getTitle() + ", status: " + info.getStatus());
			if(info.getStatus() == DownloadStatus.STATUS_DOWNLOADING){
				if(getWorkingTaskCount() < THREAD_COUNT)
					task.startDownload();
				else
					info.setStatus(DownloadStatus.STATUS_WAITING);
			}
		}
	 }
}
