/*
 * Holds a tab's numeric id and its title from JSON, run through Html.fromHtml so entities come out
 * as plain characters.
 */
package com.qihoo.video.model;

import android.text.Html;
import android.text.Spanned;

import org.json.JSONObject;

public class ChannelTab {
	public int tid = 0;
	public String title = null;
	
	public ChannelTab(JSONObject object) {
		if(object != null){
			tid = object.optInt("tid");
			title = object.optString("title");
			if (title != null) {
				Spanned unescapeText = Html.fromHtml(title);
				title = unescapeText.toString();
			}
		}
	}
}
