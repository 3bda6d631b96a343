/*
 * Holds in memory the app download records read from ApkDownloadTable: one list of pending
 * downloads and one of finished downloads. Both lists are filled once, when the lazily created
 * singleton is built. Callers such as GameDownloadManager and GameHomeWidget read and edit these
 * lists, matching entries by package name. removeDownloadsApp and addDownloadedApp change memory
 * only. deleteDownloadedApp also deletes the database row and the saved file.
 */
package com.qihoo.video.game;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.video.database.ApkDownloadTable;
import com.qihoo.video.utils.FileUtils;
import com.qihoo.video.utils.MediavUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GameDownloadDataUtils {
    private static GameDownloadDataUtils mInstance;

	/**
	 * Neither list is reread from the database after the constructor, so it changes only through
	 * the methods below or through callers editing the returned list.
	 */
	private List<AppDownloadInfo> mDownloads = new ArrayList<AppDownloadInfo>();
    private List<AppDownloadInfo> mDownloaded = new ArrayList<AppDownloadInfo>();

    private GameDownloadDataUtils() {
    	long startTime = System.currentTimeMillis();
    	mDownloads.addAll(ApkDownloadTable.getInstance().getDownloadsApps());
    	mDownloaded.addAll(ApkDownloadTable.getInstance().getDownloadedApps());
		// Logs how many milliseconds the two table reads took together.
		Log.i("database", (System.currentTimeMillis() - startTime) + "");
        }

    public static GameDownloadDataUtils getInstance() {
		if (mInstance == null) {
		    // The lock is MediavUtils.class, not this class. The second null check inside it stops
		    // two first callers racing in from each building an instance.
		    synchronized (MediavUtils.class) {
			if (mInstance == null) {
			    mInstance = new GameDownloadDataUtils();
			}
		    }
		}
		return mInstance;
    }

    public List<AppDownloadInfo> getDownloadsApps() {
		// Returns the live list, so a caller's edits change this object's state directly.
		return mDownloads;
    }

    public List<AppDownloadInfo> getDownloadedApps() {
		return mDownloaded;
    }

    public void removeDownloadsApp(AppDownloadInfo info) {
		if (info == null)
		    return;
		int delPos = -1;
		for (int i = 0; i < mDownloads.size(); i++) {
		    // Entries with a null package name never match. Only the first match is removed, so
		    // any later duplicates remain.
		    if (mDownloads.get(i).mPackageName != null && mDownloads.get(i).mPackageName.equals(info.mPackageName)) {
		    	delPos = i;
				break;
		    }
		}
		if (delPos > -1) {
			mDownloads.remove(delPos);
		}
    }

    public void addDownloadedApp(AppDownloadInfo info) {
		// Does nothing when a record for the same package is already listed, so a repeated finish
		// keeps the older record object.
		for (int i = 0; i < mDownloaded.size(); i++) {
		    if (mDownloaded.get(i).mPackageName != null && mDownloaded.get(i).mPackageName.equals(info.mPackageName)) {
		    	return;
		    }
		}
		mDownloaded.add(info);
    }

    public void deleteDownloadedApp(AppDownloadInfo info) {
	    if (info == null)
	    	return;
	    int delPos = -1;
	    for (int i = 0; i < mDownloaded.size(); i++) {
	        if (mDownloaded.get(i).mPackageName != null && mDownloaded.get(i).mPackageName.equals(info.mPackageName)) {
	        	delPos = i;
				break;
			}
		}
	    if (delPos > -1) {
	    	mDownloaded.remove(delPos);
	    }
	    // The table row and the file are deleted even when no in-memory entry matched.
	    ApkDownloadTable.getInstance().deleteDownloadedApp(info);
	    if (!TextUtils.isEmpty(info.mLocalPath)) {
	        File apkFile = new File(info.mLocalPath);
	        if (apkFile.exists()) {
	            FileUtils.deleteFolder(info.mLocalPath);
	            Log.i("apk", "deleteFolder mSavePath: " + info.mLocalPath);
	        }
	    }
    }

    /**
     * Returns the first record whose package name equals the argument, or null when there is none.
     */
    public AppDownloadInfo isThisAppAlreadyDownloaded(String mPackageName) {
		int size = mDownloaded.size();
		for (int i = 0; i < size; i++) {
		    if (mDownloaded.get(i).mPackageName != null && mDownloaded.get(i).mPackageName.equals(mPackageName)) {
		    	return mDownloaded.get(i);
		    }
		}
		return null;
    }

    public void deleteDownloadedApk(String localDir, String packageName) {
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(localDir))
		    return;
		// localDir must end with a separator, as GameDownloadManager.getDefaultLocalDir does. For
		// example, "/games/" plus "com.a.b" gives "/games/com.a.b.apk".
		String mSavePath = localDir + packageName + ".apk";
		if (!TextUtils.isEmpty(mSavePath)) {
		    File apkFile = new File(mSavePath);
		    if (apkFile.exists()) {
		    	FileUtils.deleteFolder(mSavePath);
		        Log.i("apk", "deleteFolder mSavePath: " + mSavePath);
		    }
		}
    }
}
