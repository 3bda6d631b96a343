/*
 * Asks the "webview" service about a page URL, taken from the first argument via toString, and
 * returns WebSearchDetailBean.parse applied to the checked response. With a null argument array or
 * a null first argument, nothing is sent and null is returned.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.model.WebSearchDetailBean;

import org.json.JSONObject;

public class WebSearchDetailRequest extends BaseQihooRequest {
	public WebSearchDetailRequest(Activity activity, String tipsTitle, String tips) {
		super(activity, tipsTitle, tips, "webview");
	}

	@Override
	protected Object doInBackground(Object... params) {
		JSONObject mainJsonObject = null;
		if(params != null && params[0] != null){
			appendGetParameter("method", "webview.qvod");
			appendGetParameter("url", params[0].toString());
			String mResponseContent = requestQihooZipGetResult();
			mainJsonObject = parseQihooJSONObject(mResponseContent);
			return WebSearchDetailBean.parse(mainJsonObject);
		}
		return mainJsonObject;
	}
}
