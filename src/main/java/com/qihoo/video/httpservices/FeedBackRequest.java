/*
 * Submits one Feedback object to the "feedback" service and reports whether the server accepted
 * it.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;
import android.util.Log;

import com.qihoo.video.model.Feedback;
import com.qihoo.video.utils.EncryptUtil;

import org.json.JSONObject;

public class FeedBackRequest extends BaseQihooRequest {

	public FeedBackRequest(Activity activity, String tipsTitle, String message) {
		super(activity, tipsTitle, message, "feedback");
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		if (params.length >= 1) {
			Feedback feedback = (Feedback) params[0];
			appendGetParameter("con", feedback.contact);
			// Only the message travels in the POST body; contact, id, rom and channel go in the
			// query string.
			appendPostParameter("msg", feedback.message);
			appendGetParameter("id", feedback.id);
			appendGetParameter("rom", feedback.rom);
            appendGetParameter("channel", feedback.channel);
			// Payment feedback adds type=pay and the remind value, turned into a string and passed
			// through EncryptUtil.encodeToURLString.
			if(feedback.isPayFeedback){
                appendGetParameter("type", "pay");
                appendGetParameter("remind", EncryptUtil.encodeToURLString(feedback.remind + ""));
            }
			JSONObject jobj = requestPostDataJsonObject();
			if (jobj != null) {
				Log.i("jy", jobj.toString());
				// Success requires a "result" field equal to "ok"; a null response, a missing
				// field or any other value yields false, as does an empty params array.
				if ("ok".equals(jobj.optString("result"))) {
					return true;
				}
			}
		}
		return false;
	}

}
