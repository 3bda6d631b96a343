/*
 * Runs a keyword search: the keyword, start, count and a mini flag become GET parameters, with the
 * flag choosing "search.mini" or "search.general". The checked response's "data" object and its
 * top-level error code then become a SearchResult.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.SearchResult;

import org.json.JSONObject;

public class VideoSearchRequest extends BaseQihooRequest {
	public VideoSearchRequest(Activity activity, String tipsTitle, String tips) {
		super(activity, tipsTitle, tips, "search");
	}

	@Override
	protected SearchResult doInBackground(Object... aObjs) {
		String kw = null;
		String mResponseContent = null;
		Integer start = 0;
		Integer count = 0;
		Boolean mini = false;
		SearchResult mSearchResult = null;

		// Fewer than four arguments sends nothing and returns null; the casts require String,
		// Integer, Integer and Boolean in that order.
		if (aObjs.length >= 4) {
			kw = (String) aObjs[0];
			start = (Integer) aObjs[1];
			count = (Integer) aObjs[2];
			mini = (Boolean) aObjs[3];

			appendGetParameter("kw", kw);
			appendGetParameter("start", String.valueOf(start));
			appendGetParameter("count", String.valueOf(count));
			appendGetParameter("method", mini ? "search.mini" : "search.general");
			mResponseContent = requestQihooZipGetResult();
			JSONObject mainJsonObject = parseQihooJSONObject(mResponseContent);
			if (mainJsonObject != null) {
				int error = mainJsonObject.optInt("error");
				mainJsonObject = mainJsonObject.optJSONObject("data");
				// A SearchResult is built even when "data" is missing, receiving null along with
				// the error code.
				mSearchResult = new SearchResult(mainJsonObject, error);
			}

			if (isCancelled())
				return null;
		}
		return mSearchResult;
	}
}
