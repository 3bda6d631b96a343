/*
 * Fetches a page of daily pushed videos from a start point and wraps the response's data object in
 * a DailyVideo. It returns null when parameters are short, data is missing or the task was
 * cancelled.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.DailyVideo;

import org.json.JSONObject;

public class DailyVideoRequest extends BaseQihooRequest {

	public DailyVideoRequest(Activity context, String progressTitle, String progressMsg) {
		super(context, progressTitle, progressMsg, "daily");
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Needs a Long start and an Integer count; for example 0L and 20 are sent as the strings
		// "0" and "20".
		if (params.length < 2) {
			return null;
		}
		Long start = (Long) params[0];
		Integer count = (Integer) params[1];

		appendGetParameter("method", "daily.push");
		appendGetParameter("start", String.valueOf(start));
		appendGetParameter("count", String.valueOf(count));
		
		JSONObject jo = parseQihooJSONObject(requestQihooZipGetResult());
		DailyVideo dVideo = null;
		if (jo != null) {
			JSONObject jsonObject = jo.optJSONObject("data");
			if (jsonObject != null) {
				dVideo = new DailyVideo(jo.optJSONObject("data"));
			}
		}
		if (isCancelled()) {
			return null;
		}
		return dVideo;
	}
}
