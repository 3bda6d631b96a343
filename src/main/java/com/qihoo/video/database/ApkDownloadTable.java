/*
 * Stores APK download records in the apkDownload SQLite table, one row per package name. Saves and
 * deletes are posted to HandlerThreadManager's default thread handler and run there in posting
 * order, so they return before the database changes. Reads run on the caller's thread and return
 * at once. saveDownloadInfo inserts or updates depending on isExistDownload, and findApps splits
 * rows by whether downloadStatus equals STATE_INSTALL. Database calls lock on SQLiteHelper's
 * readDb object to serialize with other code that takes the same lock.
 */
package com.qihoo.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.qihoo.download.impl.update.AppDownloadInfo;
import com.qihoo.video.game.GameItemInfo;
import com.qihoo.video.manager.HandlerThreadManager;

import java.util.ArrayList;
import java.util.List;

public class ApkDownloadTable {
	
	/**
	 * Handler of the worker thread on which every write runs.
	 */
	private Handler mHandler = null;
	
	private static ApkDownloadTable sInstance;
	
	public static synchronized ApkDownloadTable getInstance(){
		if(sInstance == null){
			sInstance = new ApkDownloadTable();
		}
		return sInstance;
	}
	
	private ApkDownloadTable(){
		mHandler = HandlerThreadManager.getInstance().getDefaultThreadHandler();
	}
	
	public List<AppDownloadInfo> getDownloadsApps(){
		return findApps(true);
	}
	
	public List<AppDownloadInfo> getDownloadedApps(){
		return findApps(false);
	}
	
	/**
	 * Removes every row with the given package name; a null info is ignored inside the posted
	 * task, and errors are only printed.
	 */
	public void deleteDownloadedApp(AppDownloadInfo info){
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(info==null){
				    return;
				}
				
				try {

					String whereString = "packageName = ?";
					String[] whereArgs = {info.mPackageName};
					
					try {
						int deleteNum ;
						synchronized (SQLiteHelper.getInstance().readDb) {
							deleteNum = SQLiteHelper.getInstance().readDb.delete("apkDownload", whereString,
									whereArgs);
							Log.i("Delete",info.mPackageName+"  deleteNum : "+deleteNum);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void saveDownloadInfo(AppDownloadInfo info){
        
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(info==null){
				    return;
				}

				// Status is stored in its string form, the same form findApps compares against
				// STATE_INSTALL; created is the current time in milliseconds, saved as text and
				// refreshed on each save.
				ContentValues values = new ContentValues();
				values.put("appName", info.mAppName);
				values.put("downloadPercent", info.mPercent);
				values.put("downloadStatus", info.mState.toString());
				values.put("downloadUrl", info.mDownloadUrl);
				values.put("packageName", info.mPackageName);
				values.put("savePath", info.mLocalPath);
				values.put("versionCode", info.mVersionCode);
				values.put("created", System.currentTimeMillis() + "");
				
				try {
					// packageName acts as the row key: the first save inserts, and later saves for
					// the same package overwrite every column.
					if(!isExistDownload(info)){
						synchronized (SQLiteHelper.getInstance().readDb) {
							SQLiteHelper.getInstance().readDb.insert("apkDownload", null, values);
						}
					}else{
		    		   String sql = "packageName = ?";
		    		   String[] where = {info.mPackageName};
		    		   SQLiteHelper.getInstance().readDb.update("apkDownload", values, sql, where);
		    	    }
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		});
	}
	
	/**
	 * Runs on the worker thread from saveDownloadInfo; returns true when at least one row has the
	 * package name, and false also when the query throws.
	 */
	private boolean isExistDownload(AppDownloadInfo info ) {
		
		boolean ret = false;

		String whereString = " WHERE packageName = ?;";
	
		String sql = "SELECT appName FROM apkDownload" + whereString;
		try {
			Cursor cursor = SQLiteHelper.getInstance().readDb.rawQuery(sql,
					new String[] {info.mPackageName});
			if (cursor.getCount() > 0) {
				ret = true;
				
			}
			
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private List<AppDownloadInfo> findApps(boolean isDownloading){
		
		SQLiteDatabase readDb = SQLiteHelper.getInstance().readDb;
        String whereString;
		
		if (isDownloading) {
			// STATE_INSTALL is concatenated through its string form, so rows saved with that state
			// form the downloaded set and any other status counts as still downloading.
			whereString = " WHERE downloadStatus != '" + GameItemInfo.GameState.STATE_INSTALL + "';";
		}else {
			whereString = " WHERE downloadStatus = '" + GameItemInfo.GameState.STATE_INSTALL + "';";
		}

		String sql = "SELECT autoId, appName, "
				+ "packageName, versionCode, savePath, "
				+ "downloadUrl, downloadPercent, downloadStatus, created from "
				+ "apkDownload" + whereString;
		// If the query fails partway, the rows read so far are returned, so callers always get a
		// list, never null.
		ArrayList<AppDownloadInfo> downloadings = new ArrayList<AppDownloadInfo>();
		try {
			synchronized (readDb) {
				Cursor cursor = readDb.rawQuery(sql, null);
				
				while (cursor.moveToNext()) {
					downloadings.add(new AppDownloadInfo(cursor));
				}
				
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadings;
	}
	

}
