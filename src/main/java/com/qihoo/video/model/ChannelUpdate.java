/*
 * Keeps the error code with one ChannelUpdateItem per object in the JSON array; a null array
 * leaves items null, non-object entries leave null slots, and toString prints the whole array.
 */
package com.qihoo.video.model;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelUpdate {
	public int errCode = 0;
	// 描述
	public ChannelUpdateItem[] items = null;

	public ChannelUpdate(JSONArray o, int errorCode) {
		this.errCode = errorCode;
		if(o != null){
			int length = o.length();
			items = new ChannelUpdateItem[length];
			for (int i = 0; i < length; i++) {
				JSONObject cu = o.optJSONObject(i);
				if (cu != null) {
					items[i] = new ChannelUpdateItem(cu);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "ChannelUpdate [errCode=" + errCode + ", items="
				+ Arrays.toString(items) + "]";
	}
}
