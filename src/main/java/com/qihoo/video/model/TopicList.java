/*
 * Wraps a JSON array of topics as DetailInfo objects that all receive the same error code;
 * elements that are not objects leave null slots, so the array length equals the JSON length.
 */
package com.qihoo.video.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicList {
	public int errCode = 0;
	public DetailInfo[] detailInfos = null;

	public TopicList(JSONArray jsonArray, int errCode) {
		this.errCode = errCode;
		if (jsonArray != null) {
			int length = jsonArray.length();
			detailInfos = new DetailInfo[length];
			for (int i = 0; i < length; i ++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null){
					detailInfos[i] = new DetailInfo(jsonObject, errCode);
				}
			}
		}
	}
	
}
