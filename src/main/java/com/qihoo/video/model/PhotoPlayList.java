/*
 * Wraps an error code and one item per JSON array slot. Non-object slots stay null, and a null
 * array leaves items null.
 */
package com.qihoo.video.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoPlayList {
	public int errCode = 0;
	public PhotoPlayListItem[] items = null;

	public PhotoPlayList(JSONArray array, int errorCode) {
	    errCode = errorCode;
		if (array != null) {
			int len = array.length();
			items = new PhotoPlayListItem[len];
			for (int i = 0; i < len; i++) {
				JSONObject ch = array.optJSONObject(i);
				if (ch != null)
					items[i] = new PhotoPlayListItem(ch);
			}
		}
	}
}
