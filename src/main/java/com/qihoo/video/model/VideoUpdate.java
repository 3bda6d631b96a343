/*
 * Wraps an error code and converts a JSON array into a FavoriteInfo array of equal length, with
 * null slots for non-object entries and a null array when the input is null.
 */
package com.qihoo.video.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoUpdate {
	/**
	 * 错误码
	 */
	public int errCode = 0;
	/**
	 * 专辑列表
	 */
	public FavoriteInfo[] items = null;
	
	public VideoUpdate(JSONArray jsonArray, int errcode) {
		errCode = errcode;
		if (jsonArray != null) {
			int size = jsonArray.length();
			items = new FavoriteInfo[size];
			for (int i = 0; i < size; i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				if (jsonObj != null) {
					items[i] = new FavoriteInfo(jsonObj);
				}
			}
		}
	}
}
