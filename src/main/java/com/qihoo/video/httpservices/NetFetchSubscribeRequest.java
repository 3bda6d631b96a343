/*
 * Fetches interest channel items for one catalog type and builds them through ChannelItemManager.
 */
package com.qihoo.video.httpservices;

import android.app.Activity;

import com.qihoo.video.manager.ChannelItemManager;

import org.json.JSONObject;

public class NetFetchSubscribeRequest extends BaseQihooRequest {

	public NetFetchSubscribeRequest(Activity activity, String tipsTitle,
			String tips) {
		super(activity, tipsTitle, tips, "interest");
	}

	/**
	 * params[0] must be an Integer catalog type. It is sent as type and also passed on, so the
	 * created items match the requested catalog. With no params nothing is sent and null is
	 * returned.
	 */
	@Override
	protected ChannelItemManager doInBackground(Object... params) {
		
		Integer catelog = 0;
		
		if (params.length >= 1) {
			
			catelog = (Integer) params[0];
		
			appendGetParameter("method", "channel.interest");
			appendGetParameter("type", String.valueOf(catelog));
			// Uses the base class's zipped GET and its JSON parsing; a null parse result becomes
			// null here.
			JSONObject result = parseQihooJSONObject(requestQihooZipGetResult());
			if (result == null) {
				return null;
			}
			return ChannelItemManager.createNetFetchItems(result, catelog);
			
		}
		return null;
	}
}
