/*
 * Asks the daily service for the time stamp of its latest push and returns it as a string, or null
 * when no data came back. optString gives an empty string when the latesttime key is absent.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import org.json.JSONObject;

public class DailyVideoCheckUpdateRequest extends BaseQihooRequest {

	public DailyVideoCheckUpdateRequest(Activity context, String progressTitle, String progressMsg) {
		super(context, progressTitle, progressMsg, "daily");
	}

	@Override
	protected Object doInBackground(Object... params) {
		appendGetParameter("method", "daily.check");
		JSONObject retObj = requestGetDataJsonObject();
		if (retObj != null){
			String lastTimeStamp = retObj.optString("latesttime");
			return lastTimeStamp;
		}
		return null;
	}

}
