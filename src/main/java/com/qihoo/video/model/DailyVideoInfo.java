/*
 * Groups one day's videos: a timestamp, a main item read from special and minor items read from
 * common.
 */
package com.qihoo.video.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyVideoInfo {

	
	public long date;
	public DailyVideoMainItem mainItem = null;
	public DailyVideoMinorItem[] minorItems = null;
	//item数量，用于适配
	public int Type;
	
	public DailyVideoInfo(JSONObject object) {
		
		// A null object leaves date at 0, mainItem and minorItems null, and Type at 0.
		if(object != null){
			//date
			date = object.optLong("dailytime");
			//main item
			mainItem = new DailyVideoMainItem(object.optJSONObject("special"));
			//minor items
			JSONArray array = object.optJSONArray("common");
			if(array != null){
				int length = array.length();
				minorItems = new DailyVideoMinorItem[length];
				for(int i=0; i<length; i++){
					minorItems[i] = new DailyVideoMinorItem(array.optJSONObject(i));
				}
				// Type equals the number of common entries, so 3 entries give 3, and it is 0 when
				// common is absent.
				Type = length;
			}else{
				Type = 0;
			}
		}
	}
}
