/*
 * Keeps the error code and turns each JSON array entry into a ChannelListItem; a null array leaves
 * channelItems null, and non-object entries leave null slots at their index.
 */
package com.qihoo.video.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelList {
	public int errCode = 0;
	public ChannelListItem[] channelItems = null;

	public ChannelList(JSONArray o, int errorCode) {
		this.errCode = errorCode;
		if(o != null){
			int length = o.length();
			channelItems = new ChannelListItem[length];
			for (int i = 0; i < length; i++) {
				JSONObject ch = o.optJSONObject(i);
				if (ch != null) {
					channelItems[i] = new ChannelListItem(ch);
				}
			}
		}
	}
}
