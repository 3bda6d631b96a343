/*
 * Asks the server for a random suggested nickname and returns it as a String.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import org.json.JSONObject;

/**
 *  获取推荐名称
 * 
 */
public class NickNameRequest extends BaseQihooRequest {

	public NickNameRequest(Activity activity, String tipsTitle,
			String tips) {
		super(activity, tipsTitle, tips, "xkuser");
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		appendGetParameter("method", "xkuser.getrandnick");
		
		JSONObject object = requestGetDataJsonObject();
		if(object != null){
			// optString yields an empty string when nick is absent, so a null result means no
			// response object came back.
			return object.optString("nick");
		}
		
		return null;
	}

}
