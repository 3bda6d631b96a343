/*
 * Parses the entries under the list key into ChannelTab objects, leaving null slots for non-object
 * entries, and keeps the filter value as raw text.
 */
package com.qihoo.video.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelTabs {
	public int errCode = 0;
	public ChannelTab[] channelTabs = null;
	public String filterJson = null;

	public ChannelTabs(JSONObject o, int errorCode) {
		this.errCode = errorCode;
		if(o != null){
			JSONArray jArray = o.optJSONArray("list");
			int length = jArray.length();
			channelTabs = new ChannelTab[length];
			for (int i = 0; i < length; i++) {
				 JSONObject ch = jArray.optJSONObject(i);
				if (ch != null) {
					channelTabs[i] = new ChannelTab(ch);
				}
			}
			filterJson = o.optString("filter");
		}
	}

}
