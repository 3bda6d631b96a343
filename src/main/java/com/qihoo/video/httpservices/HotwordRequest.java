/*
 * Fetches the search hot words through search.hotword and returns them as a HotwordList, or null
 * when no array comes back.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.HotwordInfo;
import com.qihoo.video.model.HotwordList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotwordRequest extends BaseQihooRequest {
	public HotwordRequest(Activity activity, String tipsTitle, String message) {
		super(activity, tipsTitle, message, "search");
	}

	@Override
	protected HotwordList doInBackground(Object... params) {
		appendGetParameter("method", "search.hotword");
		JSONArray array = requestGetDataJsonArray();
		if (array == null) {
			return null;
		}
		int len = array.length();
		// The array matches the response length one-to-one, so an element that is not a JSON
		// object leaves a null slot at that position instead of being dropped.
		HotwordInfo[] ret = new HotwordInfo[len];
		for(int i = 0; i < len; i++){
			JSONObject ch = array.optJSONObject(i);
			if(ch != null){
				HotwordInfo info = new HotwordInfo(array.optJSONObject(i));
				ret[i] = info;
			}
		}
		return new HotwordList(ret);
	}

}
