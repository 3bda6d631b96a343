/*
 * Holds one entry of a channel listing read from JSON, with its title HTML-unescaped, and tells
 * whether the entry is live from its filter value.
 */
package com.qihoo.video.model;

import android.text.Html;
import android.text.Spanned;

import org.json.JSONObject;

public class ChannelListItem {

	//频道ID
	public int cid = 0;
	// 总集数
	public int total = 0;
	// 描述
	public String desc = null;
	// 标题
	public String title = null;
	// 图片链接
	public String imageUrl = null;
	
	public int filter = 0;
	private static final int FILTER_FOR_LIVER = 15; 
	
	public ChannelListItem(JSONObject object) {
		if(object != null){
			cid = object.optInt("cid");
			filter = object.optInt("filter");
			title = object.optString("title");
			if (title != null) {
				Spanned unescapeText = Html.fromHtml(title);
				title = unescapeText.toString();
			}
			total = object.optInt("total");
			desc = object.optString("desc");
			imageUrl = object.optString("cover");
		}
	}
	
	/**
	 * True only when filter equals 15; a missing filter key reads as 0, so that entry is not live.
	 */
	public boolean isLive(){
		return (this.filter == FILTER_FOR_LIVER);
	}
}
