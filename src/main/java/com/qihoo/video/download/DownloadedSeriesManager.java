/*
 * Holds the downloaded items of one video, chosen by video id and catalog, loaded from SQLite at
 * construction and again on refresh. Items are added without duplicates and counted by their
 * checked and played flags. Checked items are deleted from disk, the database and the list
 * together.
 */
package com.qihoo.video.download;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.video.database.SQLiteHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class DownloadedSeriesManager
{
    private ArrayList<DownloadInfo> mInfos;
    private String mVideoId;
    private int mCatalog;
    public DownloadedSeriesManager(String videoId, int catalog){
        this.mVideoId = videoId;
        this.mCatalog = catalog;
        mInfos = SQLiteHelper.getInstance().findDownloadedSeries(videoId, catalog);
    }

    public void refreshDownloadedSeriesManager() {
    	mInfos = SQLiteHelper.getInstance().findDownloadedSeries(mVideoId, mCatalog);
    }
    
    /**
     * A null list from the database counts as zero items.
     */
    public synchronized int getCount()
    {
    	Log.e(getClass().toString(), "getCount = " + mInfos);
        if (mInfos == null)
            return 0;
        return mInfos.size();
    }
    
    
    /**
     * Unlike getCount, this assumes the list is non-null.
     */
    public synchronized DownloadInfo getAt(int index)
    {
        if (index <= -1 || index >= mInfos.size())
        {
            Log.d(getClass().toString(), "get index overflow");
            return null;
        }
        return mInfos.get(index);
    }
    
    /**
     * A duplicate, as defined by isExistInSeries, is silently ignored.
     */
    public void add(DownloadInfo info)
    {
        DownloadKey key = info.getDownloadKey();
    	if (isExistInSeries(key))
    		return;
    	mInfos.add(info);
	}

	
	/**
	 * Returns true when an item with the same id and catalog also shares the refUrl for catalog 3,
	 * or the episode otherwise. aKey.id, and for catalog 3 aKey.refUrl, must be non-null because
	 * equals is called on them.
	 */
	private boolean isExistInSeries(DownloadKey aKey) {  
		Iterator<DownloadInfo> iterator = mInfos.iterator();
		while (iterator.hasNext()) {
			DownloadInfo info = iterator.next();
			DownloadKey key = info.key;
			// catalog 3 entries are matched by refUrl instead of episode
			if(aKey.catelog == 3) {
			    if(aKey.id.equals(key.id) && aKey.catelog == key.catelog && aKey.refUrl.equals(key.refUrl))
                {
                  return true;
                }
                continue ;
            }
			if(aKey.id.equals(key.id) && aKey.catelog == key.catelog && aKey.episode == key.episode)
			{
			  return true;
			}
		}
		return false; 
	}  


    public int getDownloadedCheckedCount() {
        if (mInfos == null) {
            return 0;
        }
        int checkedCount = 0;
        DownloadInfo downloadInfo;
        for (int i = 0; i < mInfos.size(); i++) {
            downloadInfo = mInfos.get(i);
            checkedCount = (downloadInfo.getChecked()) ? checkedCount + 1 : checkedCount;
        }
        return checkedCount;
    }
    
    /**
     * Works in two passes, so removing items does not shift the indexes of the first loop. Each
     * removal deletes the local file if a path is set, then the database row by autoId, then the
     * list entry.
     */
    public synchronized void deleteSeries()
    {
    	Log.e(getClass().toString(), "11111111111111111111 deleteSeries getDownloadedCheckedCount() = " + this.getDownloadedCheckedCount());
    	int count = getCount();
    	ArrayList<DownloadInfo> deleteInfo = new ArrayList<DownloadInfo>();
    	
        DownloadInfo info;
    	for (int i = 0; i < count; i++) {
			info = mInfos.get(i);
			if(info.getChecked()) {
				deleteInfo.add(info);
			}
	 }
    	
    	for (int i = 0; i < deleteInfo.size(); i++) {
			info  = deleteInfo.get(i);
			if(!TextUtils.isEmpty(info.getLocalFile())) {
				deleteFile(info.getLocalFile());
			}
			SQLiteHelper.getInstance().deleteDownloadedById(info.key.autoId);
			mInfos.remove(info);
		}
    }
    
    private void deleteFile(String file) {
    	if(!TextUtils.isEmpty(file)) {
			File videoFile = new File(file);
			if (videoFile.exists()) {
				videoFile.delete();
			}
		}
    }
    
    /**
     * Gives the same result as getDownloadedCheckedCount, but through getCount and getAt, so it
     * yields 0 for a null list.
     */
    public int getDownloadedSeriesCheckedCount() {
        int checkCount = 0;
        DownloadInfo info;
        for (int i = 0; i < getCount(); i++) {
            info = getAt(i);
            checkCount = (info.getChecked()) ? checkCount + 1 : checkCount;
        }
        return checkCount;
    }
    

	/**
	 * Returns true as soon as one item has not been played; an empty or null list gives false.
	 */
	public boolean getDownloadedSeriesIsNew() {
		if (mInfos == null)
			return false;
		boolean hasNew = false;
		for (int i = 0; i < mInfos.size(); i++) {
			DownloadInfo downloadInfo = mInfos.get(i);
			if (!downloadInfo.getPlayed()) {
				hasNew = true;
				break;
			}
		}
		return hasNew;
	}
}
