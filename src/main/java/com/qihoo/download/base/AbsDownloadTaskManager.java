/*
 * Base for a manager that drives download tasks through their status methods and fans task events
 * out to any number of manager listeners. Adding, removing and notifying all lock the same list,
 * so listeners can be registered from several threads. Each notification holds that lock while
 * every listener runs, in the order they were added. Subclasses supply task creation, the counts,
 * and bulk start, stop and delete.
 */
package com.qihoo.download.base;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsDownloadTaskManager implements
		IDownloadTaskListener {
	protected List<IDownloadManagerListener> mManagerListenerList = new ArrayList<IDownloadManagerListener>();
	protected int mDownloadCount;
	protected abstract int getDownloadingTaskCount();

	protected abstract int getDownloadedTaskCount();

	protected abstract void startAllTask();

	protected abstract void stopAllTask();

	protected abstract void deleteAllDownloadingTask();

	protected abstract void deleteAllDownloadedTask();
	public abstract AbsDownloadTask createTask();
	public abstract AbsDownloadTask createTask(Object taskObj);

	protected void startTask(AbsDownloadTask task) {
		if (task != null) {
			task.startDownload();
		}
	}

	protected void stopTask(AbsDownloadTask task) {
		if (task != null) {
			task.stopDownload();
		}
	}

	protected void deleteTask(AbsDownloadTask task) {
		// A task still waiting (status 10) is left unchanged, so deleting a queued task has no
		// effect here.
		if (task != null && !task.isDownloadWaitting()) {
			task.deleteDownload();
		}
	}

	public static interface IDownloadManagerListener {
		void onDownloadStatusChanged(AbsDownloadTask task);

		void onDownloadSizeChanged(AbsDownloadTask task);

		void onSpeedSizeChanged(AbsDownloadTask task);
	}

	public void addDownloadManagerListener(IDownloadManagerListener l) {
		if (mManagerListenerList != null) {
			synchronized (mManagerListenerList) {
				// Duplicates are judged by equals, so registering the same listener twice leaves
				// only one entry.
				if (!mManagerListenerList.contains(l)) {
					mManagerListenerList.add(l);
				}
			}
		}
	}

	public void deleteDownloadManagerListener(IDownloadManagerListener l) {
		if (mManagerListenerList != null) {
			synchronized (mManagerListenerList) {
				int idex = mManagerListenerList.indexOf(l);
				if (idex > -1) {
					mManagerListenerList.remove(idex);
				}
			}
		}
	}

	protected void notifyStatusChanged(AbsDownloadTask task) {
		if (mManagerListenerList != null) {
			synchronized (mManagerListenerList) {
				// Callbacks must not add or remove listeners, because the loop walks the live
				// list. On other threads, such calls wait until every listener has returned.
				for (IDownloadManagerListener l : mManagerListenerList) {
					l.onDownloadStatusChanged(task);
				}
			}
		}
	}

	protected void notifyDownloadSizeChanged(AbsDownloadTask task) {
		if (mManagerListenerList != null) {
			synchronized (mManagerListenerList) {
				for (IDownloadManagerListener l : mManagerListenerList) {
					l.onDownloadSizeChanged(task);
				}
			}
		}
	}

	protected void notifySpeedSizeChanged(AbsDownloadTask task) {
		if (mManagerListenerList != null) {
			synchronized (mManagerListenerList) {
				for (IDownloadManagerListener l : mManagerListenerList) {
					l.onSpeedSizeChanged(task);
				}
			}
		}
	}

}
