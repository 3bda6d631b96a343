/*
 * One photo-play detail entry read from a non-null JSON object. Only word is converted from HTML
 * to plain text; the other strings are copied as read.
 */
package com.qihoo.video.model;

import android.text.Html;

import org.json.JSONObject;

public class PhotoPlayDetailListItem {
	public String vid;
	public int cat = -1;
	public String title;
	public String word;
	public String moment;
	public String cover;
	public String xstm;
	public String duri;
	public String dtitle;

	public PhotoPlayDetailListItem(JSONObject object) {
		vid = object.optString("vid");
		// Overwrites the -1 default, and a missing "cat" reads as 0.
		cat = object.optInt("cat");
		title = object.optString("title");
		word = object.optString("word");
		if (word != null) {
			word = Html.fromHtml(word).toString();
		}
		moment = object.optString("moment");
		cover = object.optString("cover");
		xstm = object.optString("xstm");
		duri = object.optString("duri");
		dtitle = object.optString("dtitle");
	}
}
