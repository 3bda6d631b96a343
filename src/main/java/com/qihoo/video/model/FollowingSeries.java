/*
 * Records a followed series with its id, title, website, update date, catalog, episode number,
 * creation time and chosen playback quality. It is filled either column by column from a database
 * Cursor or through setters, and read back through getters. setVideoId and getVideoId access the
 * id field.
 */
package com.qihoo.video.model;

import android.database.Cursor;

public class FollowingSeries {
	private String id;
	private String title;
	private String website;
	private String updatedDate;
	private int catalog;
	private int episode;
	private long created;
	private String quality;//记录播放清晰度

	public FollowingSeries() {
	}

	/**
	 * A null cursor leaves every field at its default. Otherwise the cursor must be on a row, and
	 * the query must include each named column.
	 */
	public FollowingSeries(Cursor cursor) {
		if (cursor != null) {
			this.id = cursor.getString(cursor.getColumnIndex("id"));
			this.title = cursor.getString(cursor.getColumnIndex("title"));
			this.website = cursor.getString(cursor.getColumnIndex("website"));
			// updatedDate is kept as text, while created is read as a long.
			this.updatedDate = cursor.getString(cursor
					.getColumnIndex("updatedDate"));
			this.catalog = cursor.getInt(cursor.getColumnIndex("catalog"));
			this.episode = cursor.getInt(cursor.getColumnIndex("episode"));
			this.created = cursor.getLong(cursor.getColumnIndex("created"));
			this.quality = cursor.getString(cursor.getColumnIndex("quality"));
		}
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setVideoId(String videoId) {
		this.id = videoId;
	}

	public void setCatalog(int catalog) {
		this.catalog = catalog;
	}

	public void setEpisode(int episode) {
		this.episode = episode;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public int getEpisode() {
		return this.episode;
	}

	public String getTitle() {
		return title;
	}

	public String getWebsite() {
		return website;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public long getCreated() {
		return created;
	}

	public String getVideoId() {
		return id;
	}

	public int getCatalog() {
		return catalog;
	}

}
