/*
 * Keeps an in-memory list of played downloads, loaded once from SQLiteHelper when the lazily
 * created singleton is first requested. Adding a task marks it played and removeLocalFile, deletes
 * its local file and saves it to the database. Removal changes only the list. The instance methods
 * synchronize on the singleton, while the list itself is a static field.
 */
package com.qihoo.video.download;

import android.util.Log;

import com.qihoo.video.database.SQLiteHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class DownloadMagicPlayedManager {
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile DownloadMagicPlayedManager playedManager = null;
	static ArrayList<DownloadInfo> infos;

	public static DownloadMagicPlayedManager getInstance() {
        if ( playedManager == null) {
			synchronized (DownloadMagicPlayedManager.class) {
				if ( playedManager == null) {
					Log.e("DownloadMagicPlayedManager", "DownloadMagicPlayedManager getInstance");
					// The list is loaded before the instance is published, so callers never see an
					// instance with no list loaded.
					infos = SQLiteHelper.getInstance().findDownloadsMagicPlayed();
					playedManager = new DownloadMagicPlayedManager();
				}
			}
		}
		return playedManager;
	}

	public synchronized int getCount() {

		int nCount = infos.size();
		return nCount;
	}

	public synchronized DownloadInfo getAt(int nIndex) {
		if ((nIndex > -1) && (nIndex < infos.size())) return infos.get(nIndex);
		Log.d(this.getClass().toString(), "get index overflow");
		return null;
	}

	public synchronized void addTask( DownloadInfo aInfo ) {
		Log.d(this.getClass().toString(), "playedManager addTask" + aInfo.getTitle());
		if (null == infos)
			infos = new ArrayList<DownloadInfo>();
		// contains relies on DownloadInfo.equals, so a second info with an equal key is ignored
		// and nothing is deleted or saved.
		if (infos.contains(aInfo))
			return;
		infos.add(aInfo);
		aInfo.played = true;
		aInfo.removeLocalFile = true;
		deleteFile(aInfo.getLocalFile());
		SQLiteHelper.getInstance().saveDownload(aInfo);
	}

	public synchronized boolean removeTask(DownloadInfo aInfo) {
		Log.d(this.getClass().toString(), "removeTask");
		if (infos.contains(aInfo)){
			infos.remove(aInfo);
			return true;
		} else {
			return false;
		}
	}

	public synchronized DownloadInfo findByUrl ( String aUrl ) {
		if (null == infos)
			return null;
		Iterator<DownloadInfo> it = infos.iterator();
		while (it.hasNext()) {
			DownloadInfo lInfo = it.next();
			// Exact match only; a task with a null refUrl or a null aUrl makes this throw.
			if (0 == lInfo.getRefUrl().compareTo(aUrl)) {
				return lInfo;
			}
		}
		return null;
	}

	private void deleteFile(String filePath) {
		if (null == filePath) return;
		File file = new File(filePath);
		if(file.exists()){
			file.delete();
		}
	}
}
