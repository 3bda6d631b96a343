/*
 * Wraps an error code and the detail items parsed from a JSON array.
 */
package com.qihoo.video.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoPlayDetailList {
	public int errCode = 0;
	public PhotoPlayDetailListItem[] items = null;

	public PhotoPlayDetailList(JSONArray array, int errorCode) {
		errCode = errorCode;
		if (array != null) {
			int len = array.length();
			// Sized to the JSON length. Slots whose entry is not an object stay null, so readers
			// must check each one. A null array leaves items null.
			items = new PhotoPlayDetailListItem[len];
			for (int i = 0; i < len; i++) {
				JSONObject ch = array.optJSONObject(i);
				if (ch != null)
					items[i] = new PhotoPlayDetailListItem(ch);
			}
		}
	}
}
