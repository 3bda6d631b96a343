/*
 * Fetches one hot topic by the ID in the first argument through requestGetDataJsonObject and wraps
 * the returned data in a Subject. The result is null when no data arrives or the task was
 * cancelled.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import org.json.JSONObject;

public class SubjectRequest extends BaseQihooRequest {

	public SubjectRequest(Activity activity, String tipsTitle, String tips) {
		super(activity, tipsTitle, tips, "hottopic");
	}

	@Override
	protected Subject doInBackground(Object... aObjs) {
		appendGetParameter("method", "hottopic.info");
		// aObjs[0] String 话题ID
		if (aObjs.length > 0) {
			appendGetParameter("id", (String) aObjs[0]);
		}

		JSONObject jsonobject = requestGetDataJsonObject();
		Subject subject = null;

		if (jsonobject != null) {
			subject = new Subject(jsonobject);
		}

		return isCancelled() ? null : subject;
	}
}
