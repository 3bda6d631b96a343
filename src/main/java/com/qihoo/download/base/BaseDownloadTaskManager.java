/*
 * Keeps download tasks in two lists, in progress and completed, and lets at most mDownloadCount of
 * them download at once. startTask only marks a task as waiting; startSequence then starts waiting
 * tasks in list order until the number of downloading tasks reaches the limit. Stop, delete,
 * finish and error each call startSequence again, so the next waiting task takes the freed slot.
 * Task callbacks come in through the listener set in addTask and are posted to a main-looper
 * Handler, so executeStatusChanged, and through it onTaskFinished and onTaskError, run on the main
 * thread.
 */
package com.qihoo.download.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qihoo.download.impl.update.AppDownloadTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseDownloadTaskManager extends AbsDownloadTaskManager {
	private static final String TAG = "BaseDownloadTaskManager";

	/**
	 * Limit on tasks downloading at the same time, copied into mDownloadCount, which startSequence
	 * compares against.
	 */
	static final private int MAX_DOWNLOAD_COUNT = 1;
	/**
	 * Time of the last size message actually sent, used to throttle onTaskDownloadSizeChanged.
	 */
	private long mLastNofifyTime;
	private static final long NOTIFT_DELAY = 500;
	protected ArrayList<AbsDownloadTask> mDownloadingTaskList;
	protected ArrayList<AbsDownloadTask> mDownloadedTaskList;

	public BaseDownloadTaskManager(Context context) {
		mDownloadCount = MAX_DOWNLOAD_COUNT;
		mDownloadingTaskList = new ArrayList<AbsDownloadTask>();
		mDownloadedTaskList = new ArrayList<AbsDownloadTask>();
	}

	public int getDownloadingTaskCount() {
		return mDownloadingTaskList == null ? 0 : mDownloadingTaskList.size();
	}

	public int getDownloadedTaskCount() {
		return mDownloadedTaskList == null ? 0 : mDownloadedTaskList.size();
	}

	public List<AbsDownloadTask> getDownloadingTaskList() {
		return mDownloadingTaskList;
	}

	public List<AbsDownloadTask> getDownloadedTaskList() {
		return mDownloadedTaskList;
	}

	/**
	 * A task that is already downloaded goes straight to the completed list without a listener.
	 * Any other task gets this manager as its listener so its status, size and speed callbacks
	 * reach this class.
	 */
	protected void addTask(AbsDownloadTask task) {
		if (task != null) {
			if (task.isDownloaded()) {
				synchronized (mDownloadedTaskList) {
					mDownloadedTaskList.add(task);
				}
			} else {
				task.setTaskListener(this);
				synchronized (mDownloadingTaskList) {
					mDownloadingTaskList.add(task);
				}
			}
		}
	}

	@Override
	public void startTask(AbsDownloadTask task) {
		// Only a task found in either list that is not already downloading is queued. It is set to
		// waiting rather than started, and startSequence decides whether it gets a slot now.
		if (isExistTask(task) && !task.isDownloading()) {
			task.waittingDownload();
			onTaskWatting(task);
			notifyStatusChanged(task);
			// 处理队列将其他准备中的作为等待中
			startSequence();
		} else {
			Log.i("status", "we call start but not receive msg");
		}
	}

	protected void onTaskWatting(AbsDownloadTask task) {

	}

	@Override
	public void stopTask(AbsDownloadTask task) {
		if (isExistTask(task)) {
			super.stopTask(task);
			// 通知任务暂停
			notifyStatusChanged(task);
			// 处理队列将下个准备中的作为等待中
			startSequence();
		} else {
			Log.i("status", "we call stop but don't receive msg");
		}
	}

	@Override
	public void deleteTask(AbsDownloadTask task) {
		if (isExistTask(task)) {
			super.deleteTask(task);
			if (task.isDownloaded()) {
				removeTaskFromList(mDownloadedTaskList, task);
				notifyStatusChanged(task);
			} else {
				removeTaskFromList(mDownloadingTaskList, task);
				// 通知任务被删除
				notifyStatusChanged(task);
				// 处理队列将下个准备中的作为等待中
				startSequence();
			}
		}
	}

	@Override
	protected void startAllTask() {
		// startTask re-enters synchronized blocks on this same list through findTask and
		// startSequence; Java monitors are reentrant, so this thread does not block itself. With a
		// limit of 1, the first call starts a task and later calls leave the rest waiting.
		synchronized (mDownloadingTaskList) {
			int size = mDownloadingTaskList.size();
			for (int i = 0; i < size; i++) {
				startTask(mDownloadingTaskList.get(i));
			}
		}
	}

	@Override
	protected void stopAllTask() {
		synchronized (mDownloadingTaskList) {
			int size = mDownloadingTaskList.size();
			for (int i = 0; i < size; i++) {
				// Calls super.stopTask directly, which skips the startSequence that this class's
				// stopTask would run after each task.
				super.stopTask(mDownloadingTaskList.get(i));
				notifyStatusChanged(mDownloadingTaskList.get(i));
			}
		}
	}

	@Override
	protected void deleteAllDownloadingTask() {
		deleleDownloadTask(mDownloadingTaskList);
	}

	@Override
	protected void deleteAllDownloadedTask() {
		deleleDownloadTask(mDownloadedTaskList);
	}

	/**
	 * Each task is deleted through the base class and then the whole list is cleared at once. No
	 * status notification or startSequence follows.
	 */
	private void deleleDownloadTask(ArrayList<AbsDownloadTask> taskList) {
		synchronized (taskList) {
			int size = taskList.size();
			for (int i = 0; i < size; i++) {
				AbsDownloadTask task = taskList.get(i);
				super.deleteTask(task);
			}
			taskList.clear();
		}

	}

	/**
	 * Searches the downloading list first, then the downloaded list. A match is any task whose
	 * equals accepts obj; returns null for a null obj or no match.
	 */
	protected AbsDownloadTask findTask(Object obj) {
		if (obj == null) {
			return null;
		}
		AbsDownloadTask task = null;
		synchronized (mDownloadingTaskList) {
			task = findTask(obj, mDownloadingTaskList);
		}
		if (task == null) {
			synchronized (mDownloadedTaskList) {
				task = findTask(obj, mDownloadedTaskList);
			}
		}
		return task;
	}

	protected AbsDownloadTask findTask(Object obj,
			ArrayList<AbsDownloadTask> taskList) {

		synchronized (taskList) {
			int index = findTaskIndex(obj, taskList);
			// findTaskIndex returns -1 on no match, which this bounds check turns into null.
			if (index >= 0 && index < taskList.size()) {
				return taskList.get(index);
			}
		}
		return null;
	}

	public int findTaskIndex(Object obj, ArrayList<AbsDownloadTask> taskList) {
		if (obj == null) {
			return -1;
		}
		synchronized (taskList) {
			int size = taskList.size();
			for (int i = 0; i < size; i++) {
				if (taskList.get(i).equals(obj)) {
					return i;
				}
			}
		}
		return -1;
	}

	protected boolean isExistTask(Object obj) {
		if (obj == null) {
			return false;
		}

		if (findTask(obj) != null) {
			return true;
		}

		return false;
	}

	/**
	 * Fills free slots. For example, with a limit of 1 and the list [A downloading, B waiting],
	 * the count is 1 and nothing runs; once A finishes and leaves the list, the count is 0 and B
	 * is started. The loop stops when no waiting task is left.
	 */
	protected void startSequence() {
		while (getWorkingTaskCount() < mDownloadCount) {
			// 找到下个等待中的下载任务去下载
			AbsDownloadTask task = nextWaittingTask();
			if (task == null) {
				break;
			}
			if (task instanceof AppDownloadTask) {
				if (((AppDownloadTask) task).mAppInfo != null) {
					Log.i("xwc", "next watting task is: "
							+ ((AppDownloadTask) task).mAppInfo.mPackageName);
				}
			}
			super.startTask(task);
			if (task instanceof AppDownloadTask) {
				if (((AppDownloadTask) task).mAppInfo != null) {
					Log.i("xwc",
							((AppDownloadTask) task).mAppInfo.mPackageName
									+ "has changed to status: "
									+ task.getDownloadStatus());
				}
			}
			// 通知任务开始下载
			notifyStatusChanged(task);
		}
	}

	/**
	 * Only tasks whose isDownloading is true use a slot; waiting, stopped or failed tasks are not
	 * counted.
	 */
	private int getWorkingTaskCount() {
		int count = 0;
		if (mDownloadingTaskList != null) {
			synchronized (mDownloadingTaskList) {
				for (AbsDownloadTask task : mDownloadingTaskList) {
					if (task.isDownloading()) {
						++count;
					}
				}
			}
		}
		Log.e(TAG, "downloading task count: " + count);
		return count;
	}

	/**
	 * Returns the first waiting task in list order, or null. The hook runs while the list lock is
	 * held.
	 */
	protected AbsDownloadTask nextWaittingTask() {
		AbsDownloadTask retTask = null;
		synchronized (mDownloadingTaskList) {
			for (AbsDownloadTask task : mDownloadingTaskList) {
				if (task.isDownloadWaitting()) {
					retTask = task;
					onNextWattingTaskRetrived(task);
					break;
				}
			}
		}
		return retTask;

	}

	protected void onNextWattingTaskRetrived(AbsDownloadTask task) {

	}

	/**
	 * Reached from executeStatusChanged for status 60. It moves the task to the completed list,
	 * which frees its slot for startSequence.
	 */
	public void onTaskFinished(AbsDownloadTask task) {
		// 如果正常完成，则从“下载中”移到“已下载”
		Log.i("xwc2", "onTaskFinished");
		removeTaskFromList(mDownloadingTaskList, task);
		mDownloadedTaskList.add(task);
		// 通知任务完成
		notifyStatusChanged(task);
		// 处理队列将下个准备中的作为等待中
		startSequence();
	}

	/**
	 * A failed task stays in the downloading list but no longer counts as downloading, so
	 * startSequence may start another waiting task.
	 */
	public void onTaskError(AbsDownloadTask task) {
		Log.d(TAG, "onTaskError error: " + task.mDownloadErrorCode);
		// 通知任务出错
		notifyStatusChanged(task);
		// 处理队列将下个准备中的作为等待中
		startSequence();
	}

	@Override
	public void onTaskStatusChanged(AbsDownloadTask task) {
		Log.i("xwc", "BaseDownloadTaskManager onTaskStatusChanged changed to"
				+ task.getDownloadStatus());
		sendMessage(MSG_FOR_STATUS_CHANGED, task);
	}

	/**
	 * Size messages pass at most once per NOTIFT_DELAY (500 ms). Updates at 0, 200 and 600 ms send
	 * at 0 and 600, and sendMessage's mIsDirty check can still drop these.
	 */
	@Override
	public void onTaskDownloadSizeChanged(AbsDownloadTask task) {
		// 通知任务大小变化
		if (System.currentTimeMillis() - mLastNofifyTime >= NOTIFT_DELAY) {
			sendMessage(MSG_FOR_SIZE_CHANGED, task);
			mLastNofifyTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onTaskSpeedSizeChanged(AbsDownloadTask task) {
		// 页面显示消息
		sendMessage(MSG_FOR_SPEED_CHANGED, task);
	}

	private void sendMessage(int what, Object obj) {
		sendMessage(what, obj, 0);
	}

	private void sendMessage(int what, Object obj, long delay) {
		Message message = mHandler.obtainMessage(what);
		message.obj = obj;
		// A status message is always posted. Size and speed messages are posted only while
		// mIsDirty is false, meaning no message has been posted since the handler last ran. Any
		// posted message sets the flag.
		if (((what == MSG_FOR_SIZE_CHANGED || what == MSG_FOR_SPEED_CHANGED) && !mIsDirty)
				|| what == MSG_FOR_STATUS_CHANGED) {
			mIsDirty = true;
			// 如果延迟大于0，加入到队列中
			if (delay > 0) {
				mHandler.sendMessageDelayed(message, delay);
			} else {
				mHandler.sendMessage(message);
			}
		}
	}

	private static final int MSG_FOR_STATUS_CHANGED = 1;
	private static final int MSG_FOR_SIZE_CHANGED = 2;
	private static final int MSG_FOR_SPEED_CHANGED = 3;
	private boolean mIsDirty = false;
	/**
	 * Runs on the main looper, so list changes and notifications made from handleMessage happen on
	 * the main thread.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			AbsDownloadTask task = (AbsDownloadTask) msg.obj;
			switch (msg.what) {
			case MSG_FOR_STATUS_CHANGED:
				executeStatusChanged(task);
				break;
			case MSG_FOR_SIZE_CHANGED:
				if (task != null && task instanceof AppDownloadTask) {
					Log.i("xwc", "...BaseDownloadTaskManager MSG_FOR_SIZE_CHANGED"
							+ ((AppDownloadTask) task).mAppInfo.mPackageName
							+ " downloadSize: "
							+ ((AppDownloadTask) task).mCurrProgress);
				}
				// Drops any other queued size messages, so only this latest task is reported.
				this.removeMessages(MSG_FOR_SIZE_CHANGED);
				notifyDownloadSizeChanged(task);
				break;
			case MSG_FOR_SPEED_CHANGED:
				this.removeMessages(MSG_FOR_SPEED_CHANGED);
				notifySpeedSizeChanged(task);
				break;
			default:
				break;
			}
			// Clearing the flag after any message lets the next size or speed update be posted.
			mIsDirty = false;
		};
	};

	/**
	 * Status 50 goes to error handling and 60 to completion handling; every other status is only
	 * forwarded to listeners.
	 */
	protected void executeStatusChanged(AbsDownloadTask task) {
		int status = task.getDownloadStatus();
		Log.i("xwc", "...BaseDownloadTaskManager executeStatusChanged change to : " + status);
		switch (status) {
		case 50: // 出错
			onTaskError(task);
			break;
		case 60: // 完成
			onTaskFinished(task);
			break;
		default:
			notifyStatusChanged(task);
			break;
		}
	}

	/**
	 * The size check outside the lock avoids locking an empty list. remove uses equals and removes
	 * only the first match.
	 */
	private void removeTaskFromList(ArrayList<AbsDownloadTask> taskList,
			AbsDownloadTask task) {
		if (taskList != null && taskList.size() > 0) {
			synchronized (taskList) {
				if (taskList.size() > 0) {
					taskList.remove(task);
				}
			}
		}
	}
}
