/*
 * Represents one watch-history record, either read from the current row of a database cursor or
 * built through setters. setStatus and setWatchTime raise an isModified flag that signNotModified
 * clears, so a caller can find records changed since the last clear; webSite and quality are the
 * keys VideoWebSite compares to reselect a source.
 */
package com.qihoo.video.model;

import android.database.Cursor;

/**
 * 影视观看历史记录
 * 
 *
 */

public class WatchHistory {
	private String id = "";
	private String title = "";
	private int catalog = 0;
	private int playIndex = -1;
	private long created = 0L;
	private long watchTime = 0L;
	private boolean checked = false;
	private boolean isModified = false;
	private int status = 0;
	private String webSite;
	private String quality;
	private int goingToType = 0;
	private String xstm = "";
	private int xstmType = 0;
	
	/**
	 * Status values 0, 1 and 2 for added, updated and deleted are the ones passed to setStatus.
	 */
	public static int WATCHHISORY_STATUS_ADD = 0;
	public static int WATCHHISORY_STATUS_UPDATED = 1;
	public static int WATCHHISORY_STATUS_DELETED = 2;
	
	public static final int XSTMTYPE_NORMAL = 0;
	public static final int XSTMTYPE_YITUYIKE = 4;
	
	public static int GOINGTO_DETAILPAGE = 0;
	public static int GOINGTO_PLAYERVIEW = 1;
	
	/**
	 * The cursor must be positioned on a row that has every column named below; a null cursor
	 * leaves all defaults, e.g. playIndex -1 and empty id and title.
	 */
	public WatchHistory(Cursor dbCursor) {
		if (dbCursor != null) {
			id = dbCursor.getString(dbCursor.getColumnIndex("id"));
			title = dbCursor.getString(dbCursor.getColumnIndex("title"));
			catalog = dbCursor.getInt(dbCursor.getColumnIndex("catalog"));
			playIndex = dbCursor.getInt(dbCursor.getColumnIndex("playIndex"));
			watchTime = dbCursor.getLong(dbCursor.getColumnIndex("watchTime"));
			created = dbCursor.getLong(dbCursor.getColumnIndex("created"));
			webSite = dbCursor.getString(dbCursor.getColumnIndex("website"));
			quality = dbCursor.getString(dbCursor.getColumnIndex("quality"));
			
			goingToType = dbCursor.getInt(dbCursor.getColumnIndex("goingToType"));
			xstm = dbCursor.getString(dbCursor.getColumnIndex("xstm"));
			xstmType = dbCursor.getInt(dbCursor.getColumnIndex("xstmType"));
		}
	}
	
	public WatchHistory() {
		
	}

	public void signNotModified() {
		isModified =false;
	}
	
	public boolean getIsModified() {
		return isModified;
	}
	
	/**
	 * Any status change, even to the same value, marks the record modified.
	 */
	public void setStatus(int isAdd) {
		status = isAdd;
		isModified =true;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setChecked(boolean c) {
		checked =c;
	}
	
	public boolean getChecked() {

		return checked;
	}
	
	public String getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getCatalog() {
		return catalog;
	}
	
	public int getPlayIndex() {
		return playIndex;
	}
	
	public long getCreated() {
		return created;
	}
	
	public long getWatchTime() {
		return watchTime;
	}
	
	public void setId(String videoId) {
		id = videoId;
	}
	
	public void setTitle(String videoTitle) {
		title = videoTitle;
	}
	
	public void setCatalog(int videoCatalog) {
		catalog = videoCatalog;
	}
	
	public void setPlayIndex(int index) {
		playIndex = index;
	}

	/**
	 * Takes a boxed Long, so passing null throws a NullPointerException when it is unboxed.
	 */
	public void setCreated(Long createTime) {
		created = createTime;
	}
	
	/**
	 * Besides setStatus, only this setter marks the record modified.
	 */
	public void setWatchTime(long watched) {
		isModified =true;
		watchTime = watched;
	}
	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}
	
	public int getGoingToType() {
		return goingToType;
	}

	public void setGoingToType(int goingTo) {
		goingToType = goingTo;
	}
	
	public String getXstm() {
		return xstm;
	}
	
	public void setXstm(String s) {
		xstm = s;
	}
	
	public int getXstmType() {
		return xstmType;
	}
	
	public void setXstmType(int xt) {
		xstmType = xt;
	}
}
