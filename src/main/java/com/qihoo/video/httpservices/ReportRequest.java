/*
 * Sends the text form of params[0] as the POST field content, with the method given as a GET
 * parameter, and returns the parsed JSON response.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

/**
 * js界面上报接口
 */
public class ReportRequest extends BaseQihooRequest {

	public ReportRequest(Activity activity, String tipsTitle,
			String tips) {
		super(activity, tipsTitle, tips, "report");
	}

	/**
	 * A null first argument gives null without a request. The URL is built after the GET parameter
	 * is appended and before the POST is sent.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		if (params != null && params[0] != null) {
			appendGetParameter("method",
					"report.webview");
			appendPostParameter("content", params[0].toString());
			build360VideoUrl();
			return parseQihooJSONObject(requestPostResult());
		}
		return null;
	}

}
