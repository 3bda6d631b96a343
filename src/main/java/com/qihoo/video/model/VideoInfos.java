/*
 * Wraps an error code and turns a JSON array into a VideoInfo array of the same length, leaving
 * null slots where an entry is not a JSON object; a null array leaves videoInfos null.
 */
package com.qihoo.video.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInfos {
	/**
	 * 错误码
	 */
	public int errCode = 0;
	/**
	 * 专辑列表
	 */
	public VideoInfo[] videoInfos = null;
	
	public VideoInfos(JSONArray jsonArray, int errcode) {
		errCode = errcode;
		if (jsonArray != null) {
			int size = jsonArray.length();
			videoInfos = new VideoInfo[size];
			for (int i = 0; i < size; i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				if (jsonObj != null) {
					videoInfos[i] = new VideoInfo(jsonObj);
				}
			}
		}
	}
}
