/*
 * Copies album fields from a JSON object, using 0 or an empty string for missing keys; the title
 * passes through Html.fromHtml so markup and entities become plain text.
 */
package com.qihoo.video.model;

import android.text.Html;

import org.json.JSONObject;

public class AlbumListItem {
	
	public int topicid = 0;
	public String title = null;
	public String word = null;
	public String cover = null;
	public String uri = null;
	
	public AlbumListItem(final JSONObject json)
	{
		topicid = json.optInt("topicid");
		title = json.optString("title");
		if (null != title)
		{
			title = Html.fromHtml(title).toString();
		}
		word = json.optString("word");
		cover = json.optString("cover");
		uri = json.optString("uri");
	}
}
