/*
 * Wraps one page of TV listing results, converting each JSON object into a TvItemInfo and leaving
 * a null slot for each element that is not an object.
 */
package com.qihoo.video.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvItemsInfo {
	public TvItemsInfo(JSONArray jsonArray, int errCode, Integer total, int totalPage) {
		this.errCode = errCode;
		// total is unboxed here, so it must not be null.
		this.total = total;
		this.totalPage = totalPage;
		if (jsonArray != null) {
			int length = jsonArray.length();
			videoInfos = new TvItemInfo[length];
			for (int i = 0; i < length; i ++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					videoInfos[i] = new TvItemInfo(jsonObject);
				}
			}
		}	
	}
	public int errCode = 0;
	public int total = 0;
	public int totalPage = 20;
	public TvItemInfo[] videoInfos = null;
}
