/*
 * Fetches search suggestions for a keyword and wraps the returned array with the error code in a
 * SearchSuggestList.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.SearchSuggestList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSuggestRequest extends BaseQihooRequest {

	public SearchSuggestRequest(Activity activity, String tipsTitle,
			String tips) {
		super(activity, tipsTitle, tips, "search");

	}

	/**
	 * params[0] is the keyword String; with no params null is returned.
	 */
	@Override
	protected SearchSuggestList doInBackground(Object... params) {
		String kw = "";

		if (params.length >= 1) {

			kw = (String) params[0];

			appendGetParameter("method",
					"search.suggest");

			appendGetParameter("kw", kw);

			JSONObject result = parseQihooJSONObject(requestQihooZipGetResult());

			if (result == null) {
				return null;
			}

			// error reads as 0 when absent.
			int errorCode = result.optInt("error");

			SearchSuggestList searchSuggestList = null;

			JSONObject object = result
					.optJSONObject("data");

			// A missing data object returns null. A missing inner array still builds a list, with
			// a null array and the error code.
			if (null != object) {
				JSONArray list = object
						.optJSONArray("data");
				searchSuggestList = new SearchSuggestList(list, errorCode);
			} else {
				return null;
			}

			return searchSuggestList;
		}
		return null;
	}
}
