/*
 * Keeps the channel history as an in-memory list capped at six entries, newest first, mirrored in
 * ChannelHistoryTable. The list is loaded from the table when the singleton is created.
 * saveHistoryInfo writes the entry to the database, moves it to the front, and trims the oldest
 * entries from both the list and the table. getChannelHistoryList returns this live list itself.
 */
package com.qihoo.video.database;

import com.qihoo.video.model.ChannelHistoryInfo;

import java.util.ArrayList;

public class ChannelHistoryManager {
	private static ChannelHistoryManager sInstance;
	private final static int MAX_COUNT = 6;
	private ArrayList<ChannelHistoryInfo> mHistoryList;
	private ChannelHistoryManager() {
		mHistoryList = ChannelHistoryTable.getChannelHistory();
	}
	
	public static synchronized ChannelHistoryManager getInstance(){
		if(sInstance == null){
			sInstance = new ChannelHistoryManager();
		}
		return sInstance;
	}
	public ArrayList<ChannelHistoryInfo> getChannelHistoryList() {	
		return mHistoryList;
	}
	
	/**
	 * When an entry with the same channelId and catId already exists, that stored object is moved
	 * to the front in place of the new one, so the list keeps its earlier fields.
	 */
	public void saveHistoryInfo(ChannelHistoryInfo info) {	
		synchronized(mHistoryList) {
			ChannelHistoryTable.saveToDatabase(info);
			ChannelHistoryInfo temp =  getInfo(info);
			if(temp != null){
				mHistoryList.remove(temp);
				info = temp;
			}
			
			mHistoryList.add(0, info);
			removeMoreInfo();
		}
	}
	
	/**
	 * Drops entries from the tail until six remain; for example, eight entries lose the last two,
	 * and their ids are deleted together.
	 */
	private void removeMoreInfo() {
		if(mHistoryList.size() > MAX_COUNT) {
			ArrayList<ChannelHistoryInfo> deleteList = new ArrayList<ChannelHistoryInfo>();
			ChannelHistoryInfo deleteInfo = null;
			while(mHistoryList.size()> MAX_COUNT) {
				deleteInfo = mHistoryList.get(mHistoryList.size() - 1);
				deleteList.add(deleteInfo);
				mHistoryList.remove(deleteInfo);
			}
			deleteHistory(deleteList);
		}
    }
	
	private ChannelHistoryInfo getInfo(ChannelHistoryInfo info) {
		synchronized(mHistoryList) {
		    for(ChannelHistoryInfo temp : mHistoryList) {
		    	if(temp.channelId == info.channelId && temp.catId == info.catId) {
		    		return temp;
		    	}
		    }
		}
		return null;	
	}
	
	/**
	 * Joins the ids with commas and strips the trailing one, so ids 42 and 17 become "42,17".
	 */
	private void deleteHistory(ArrayList<ChannelHistoryInfo> list) {
		if(list != null && list.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for(ChannelHistoryInfo info : list) {
				sb.append(info.id).append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			ChannelHistoryTable.deleteFormDatabase(sb.toString());
		}	
	}
}
