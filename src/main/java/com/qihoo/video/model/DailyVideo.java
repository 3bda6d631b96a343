/*
 * Parses a daily video response: the error code, then one DailyVideoInfo per entry of the data
 * array.
 */
package com.qihoo.video.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyVideo {
	
	public int errorCode;
	public List<DailyVideoInfo> infos = null;

	public DailyVideo(JSONObject object) {
		
		//result data
		errorCode = object.optInt("error");
		JSONArray jsonArray = object.optJSONArray("data");
		// infos stays null, not empty, when data is missing or empty; a null entry still yields a
		// DailyVideoInfo with default fields, which is added.
		if(jsonArray != null && jsonArray.length() >0){
			infos = new ArrayList<DailyVideoInfo>();
			for(int i=0, length = jsonArray.length(); i<length; i++){
				DailyVideoInfo info = new DailyVideoInfo(jsonArray.optJSONObject(i));
				if(info != null){
					infos.add(info);
				}
			}
		}
	}
}
