/*
 * Requests a station's program list with optional paging and hands back the raw JSON response
 * object without parsing it.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.R;

import org.json.JSONObject;

/**
 * 直播电台节目列表
 * 
 */
public class LiveStationListRequest extends BaseQihooRequest {

	/**
	 * Uses the default loading and failure strings; the other constructor lets the caller supply
	 * its own.
	 */
	public LiveStationListRequest(Activity activity) {
		super(activity, activity.getString(R.string.ad_downloading),
				activity.getString(R.string.app_lib_loading_data_null),
				"livedata");
	}

	public LiveStationListRequest(Activity activity, String loadingMsg,
			String failMsg) {
		super(activity, loadingMsg, failMsg, "livedata");
	}

	/**
	 * params[0] is sent as tid whatever its type. start is added only when params[1] is an
	 * Integer, and len only when start was added and params[2] is an Integer. For example, (5,
	 * "0", 20) sends only tid.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		appendGetParameter(
				"method",
				"live.list");
		if (params.length >= 1) {

			appendGetParameter("tid",
					String.valueOf(params[0]));

			if (params.length > 1 && params[1] instanceof Integer) {
				appendGetParameter("start",
						String.valueOf(params[1]));

				if (params.length > 2 && params[2] instanceof Integer) {
					appendGetParameter("len",
							String.valueOf(params[2]));
				}
			}
		}
		JSONObject obj = requestGetDataJsonObject();

		if (null == obj || isCancelled()) {
			return null;
		}
		return obj;
	}

}
