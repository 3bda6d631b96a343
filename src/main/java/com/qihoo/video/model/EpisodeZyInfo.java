/*
 * Holds one episode entry read from a JSON object, mapping "cover" to coverUrl and "name" to
 * title; the three getters return cover, title and description.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class EpisodeZyInfo {

	public String coverUrl;

	public String title;

	public String url;

	public String desc;

	public String xstm;

	public String pubdate;
	
	public String tracename;

	
	public int playSDk;
	
	/**
	 * The json argument must not be null; missing keys become empty strings or 0.
	 */
	public EpisodeZyInfo(JSONObject json) {
		coverUrl = json.optString("cover");
		title = json.optString("name");
		url = json.optString("url");
		desc = json.optString("desc");
		xstm = json.optString("xstm");
		pubdate = json.optString("pubdate");
		tracename = json.optString("tracename");
		playSDk = json.optInt("playersdk");
		playSDk = 0;
	}

	public String getImageUrl() {
		return coverUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return desc;
	}

}
