/*
 * Fetches one page of a ranking list for a catalog and wraps the entries with the response's error
 * code in VideoInfos.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.VideoInfos;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankRequest extends BaseQihooRequest {

	public RankRequest(Activity activity, String tipsTitle, String tips) {
		super(activity, tipsTitle, tips, "ranking");
	}

	/**
	 * params[0] catalog and params[1] page, both Integers, are sent as c and p; fewer than two
	 * params returns null.
	 */
	@Override
	protected VideoInfos doInBackground(Object... params) {
		if (params.length >= 2) {
			Integer catlog = (Integer) params[0];
			Integer page = (Integer) params[1];
			appendGetParameter("method",
					"ranking.list");
			appendGetParameter("c",
					String.valueOf(catlog));
			appendGetParameter("p",
					String.valueOf(page));

			JSONObject result = parseQihooJSONObject(requestQihooZipGetResult());
			if (result == null) {
				return null;
			}
			// error reads as 0 when absent.
			int errorCode = result.optInt("error");

			VideoInfos featureInfos = null;

			JSONObject object = result.optJSONObject("data");
			// The entries sit three levels deep under data keys. If the outer data object is
			// missing, a VideoInfos with a null list and the error code is built. If an inner
			// level is missing, the result stays null.
			if (null != object) {
				object = object.optJSONObject("data");
				if (null != object) {
					JSONArray list = object.optJSONArray("data");
					featureInfos = new VideoInfos(list, errorCode);
				}
			} else {
				featureInfos = new VideoInfos(null, errorCode);
			}
			// A cancelled task returns null even after parsing.
			if (!isCancelled()) {
				return featureInfos;
			}
		}
		return null;
	}
}
