/*
 * Holds one channel update record read from JSON, keeping cid and updateline as strings.
 */
package com.qihoo.video.model;

import org.json.JSONObject;

public class ChannelUpdateItem {
	public String cid = null;
	public String cover = null;
	public String updateline = null;
	public int isdel = 0;

	public ChannelUpdateItem(JSONObject object) {
		cid = object.optString("cid");
		cover = object.optString("cover");
		updateline = object.optString("updateline");
		// isdel reads 0 when the key is missing or not numeric.
		isdel = object.optInt("isdel");;
	}

	@Override
	public String toString() {
		return "ChannelUpdateItem [cid=" + cid + ", cover=" + cover
				+ ", updateline=" + updateline + ", isdel=" + isdel + "]";
	}
}
